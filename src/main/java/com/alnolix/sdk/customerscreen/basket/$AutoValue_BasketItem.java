/*
 * Holds an immutable basket line with a name, a quantity, a formatted total price and an optional
 * reference, and gives value-based equals, hashCode and toString over all four. Name and price
 * must be non-null, checked both in the constructor and in the builder setters, while the
 * reference may stay null. The nested builder gathers fields through chained setters, and its
 * build call reports every missing required field at once before creating the concrete parcelable
 * subclass.
 */
package com.alnolix.sdk.customerscreen.basket;

abstract class $AutoValue_BasketItem extends BasketItem {

  private final String itemName;

  private final int quantity;

  private final String formattedTotalItemPrice;

  private final String reference;

  $AutoValue_BasketItem(
      String itemName,
      int quantity,
      String formattedTotalItemPrice,
      String reference) {
    if (itemName == null) {
      throw new NullPointerException("Null itemName");
    }
    this.itemName = itemName;
    this.quantity = quantity;
    if (formattedTotalItemPrice == null) {
      throw new NullPointerException("Null formattedTotalItemPrice");
    }
    this.formattedTotalItemPrice = formattedTotalItemPrice;
    // No null check here: the reference is optional, and equals, hashCode and parcel writing each
    // handle a null value.
    this.reference = reference;
  }

  @Override
  public String getItemName() {
    return itemName;
  }

  @Override
  public int getQuantity() {
    return quantity;
  }

  @Override
  public String getFormattedTotalItemPrice() {
    return formattedTotalItemPrice;
  }

  @Override
  public String getReference() {
    return reference;
  }

  @Override
  public String toString() {
    return "BasketItem{"
        + "itemName=" + itemName + ", "
        + "quantity=" + quantity + ", "
        + "formattedTotalItemPrice=" + formattedTotalItemPrice + ", "
        + "reference=" + reference
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BasketItem) {
      BasketItem that = (BasketItem) o;
      return (this.itemName.equals(that.getItemName()))
           && (this.quantity == that.getQuantity())
           && (this.formattedTotalItemPrice.equals(that.getFormattedTotalItemPrice()))
           && ((this.reference == null) ? (that.getReference() == null) : this.reference.equals(that.getReference()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= itemName.hashCode();
    h$ *= 1000003;
    h$ ^= quantity;
    h$ *= 1000003;
    h$ ^= formattedTotalItemPrice.hashCode();
    h$ *= 1000003;
    // A null reference contributes 0 to the hash, matching equals, which treats two null
    // references as equal.
    h$ ^= (reference == null) ? 0 : reference.hashCode();
    return h$;
  }

  static final class Builder extends BasketItem.Builder {
    private String itemName;
    /**
     * Boxed so that an unset quantity stays null and build can tell it apart from an explicit
     * zero.
     */
    private Integer quantity;
    private String formattedTotalItemPrice;
    private String reference;
    @Override
    public BasketItem.Builder setItemName(String itemName) {
      if (itemName == null) {
        throw new NullPointerException("Null itemName");
      }
      this.itemName = itemName;
      return this;
    }
    @Override
    public BasketItem.Builder setQuantity(int quantity) {
      this.quantity = quantity;
      return this;
    }
    @Override
    public BasketItem.Builder setFormattedTotalItemPrice(String formattedTotalItemPrice) {
      if (formattedTotalItemPrice == null) {
        throw new NullPointerException("Null formattedTotalItemPrice");
      }
      this.formattedTotalItemPrice = formattedTotalItemPrice;
      return this;
    }
    @Override
    public BasketItem.Builder setReference(String reference) {
      this.reference = reference;
      return this;
    }
    @Override
    public BasketItem build() {
      // Example: a builder given only an item name fails with "Missing required properties:
      // quantity formattedTotalItemPrice"; the reference is never required.
      String missing = "";
      if (itemName == null) {
        missing += " itemName";
      }
      if (quantity == null) {
        missing += " quantity";
      }
      if (formattedTotalItemPrice == null) {
        missing += " formattedTotalItemPrice";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BasketItem(
          this.itemName,
          this.quantity,
          this.formattedTotalItemPrice,
          this.reference);
    }
  }

}
