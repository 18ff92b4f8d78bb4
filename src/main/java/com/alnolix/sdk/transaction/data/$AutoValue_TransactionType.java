/*
 * Holds an int value and a non-null label as the immutable base for TransactionType, with
 * equality, hashing and a string form built from both fields; its Builder collects the two
 * properties and constructs AutoValue_TransactionType only after checking that both were set.
 */
package com.alnolix.sdk.transaction.data;

abstract class $AutoValue_TransactionType extends TransactionType {

  private final int value;

  private final String label;

  /**
   * Rejecting a null label here lets equals and hashCode call label methods without guarding.
   */
  $AutoValue_TransactionType(
      int value,
      String label) {
    this.value = value;
    if (label == null) {
      throw new NullPointerException("Null label");
    }
    this.label = label;
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return "TransactionType{"
         + "value=" + value + ", "
         + "label=" + label
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TransactionType and reads the other side through its getters, so any
    // implementation with the same value and label counts as equal.
    if (o instanceof TransactionType) {
      TransactionType that = (TransactionType) o;
      return (this.value == that.getValue())
           && (this.label.equals(that.getLabel()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, h becomes ((1000003 ^ value) * 1000003) ^ label.hashCode(), with int
    // overflow wrapping silently; the fixed field order means swapping the two steps would change
    // every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= value;
    h$ *= 1000003;
    h$ ^= label.hashCode();
    return h$;
  }

  static final class Builder extends TransactionType.Builder {
    /**
     * Boxed so that null means never set, letting build tell an unset value apart from an explicit
     * 0.
     */
    private Integer value;
    private String label;
    Builder() {
    }
    @Override
    public TransactionType.Builder setValue(int value) {
      this.value = value;
      return this;
    }
    @Override
    public TransactionType.Builder setLabel(String label) {
      if (label == null) {
        throw new NullPointerException("Null label");
      }
      this.label = label;
      return this;
    }
    @Override
    public TransactionType build() {
      // Collects every unset name before failing, so a builder with neither property set throws
      // "Missing required properties: value label".
      String missing = "";
      if (this.value == null) {
        missing += " value";
      }
      if (this.label == null) {
        missing += " label";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TransactionType(
          this.value,
          this.label);
    }
  }

}
