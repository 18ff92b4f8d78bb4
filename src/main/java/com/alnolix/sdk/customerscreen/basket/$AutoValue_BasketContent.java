/*
 * Holds an immutable basket content made of a formatted price string and a list of items, both
 * required to be non-null, and gives value-based equals, hashCode and toString over those two
 * fields. The nested builder collects the fields through setters or is seeded from an existing
 * value by toBuilder. Its build call checks that both fields are present before creating the
 * concrete parcelable subclass.
 */
package com.alnolix.sdk.customerscreen.basket;

import java.util.List;

abstract class $AutoValue_BasketContent extends BasketContent {

  private final String formattedBasketPrice;

  private final List<BasketItem> items;

  $AutoValue_BasketContent(
      String formattedBasketPrice,
      List<BasketItem> items) {
    if (formattedBasketPrice == null) {
      throw new NullPointerException("Null formattedBasketPrice");
    }
    this.formattedBasketPrice = formattedBasketPrice;
    if (items == null) {
      throw new NullPointerException("Null items");
    }
    this.items = items;
  }

  @Override
  public String getFormattedBasketPrice() {
    return formattedBasketPrice;
  }

  @Override
  public List<BasketItem> getItems() {
    return items;
  }

  @Override
  public String toString() {
    return "BasketContent{"
        + "formattedBasketPrice=" + formattedBasketPrice + ", "
        + "items=" + items
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BasketContent and compares through its getters; price and item list must both be
    // equal, and list equality is checked element by element in order.
    if (o instanceof BasketContent) {
      BasketContent that = (BasketContent) o;
      return (this.formattedBasketPrice.equals(that.getFormattedBasketPrice()))
           && (this.items.equals(that.getItems()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting at 1, the hash is multiplied by 1000003 before each field's hash is XORed in, so
    // values equal under equals get the same hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= formattedBasketPrice.hashCode();
    h$ *= 1000003;
    h$ ^= items.hashCode();
    return h$;
  }

  @Override
  BasketContent.Builder toBuilder() {
    return new $AutoValue_BasketContent.Builder(this);
  }

  static final class Builder extends BasketContent.Builder {
    private String formattedBasketPrice;
    private List<BasketItem> items;
    Builder() {
    }
    /**
     * The builder starts with the same list instance the source holds, not a copy of it.
     */
    private Builder(BasketContent source) {
      this.formattedBasketPrice = source.getFormattedBasketPrice();
      this.items = source.getItems();
    }
    @Override
    public BasketContent.Builder setFormattedBasketPrice(String formattedBasketPrice) {
      if (formattedBasketPrice == null) {
        throw new NullPointerException("Null formattedBasketPrice");
      }
      this.formattedBasketPrice = formattedBasketPrice;
      return this;
    }
    @Override
    public BasketContent.Builder setItems(List<BasketItem> items) {
      if (items == null) {
        throw new NullPointerException("Null items");
      }
      this.items = items;
      return this;
    }
    /**
     * Read by BasketContent.Builder.addItem; throws IllegalStateException rather than returning
     * null when no list has been set.
     */
    @Override
    List<BasketItem> getItems() {
      if (items == null) {
        throw new IllegalStateException("Property \"items\" has not been set");
      }
      return items;
    }
    @Override
    public BasketContent build() {
      // Each missing name is appended with a leading space, so a builder with neither field set
      // fails with "Missing required properties: formattedBasketPrice items".
      String missing = "";
      if (formattedBasketPrice == null) {
        missing += " formattedBasketPrice";
      }
      if (items == null) {
        missing += " items";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BasketContent(
          this.formattedBasketPrice,
          this.items);
    }
  }

}
