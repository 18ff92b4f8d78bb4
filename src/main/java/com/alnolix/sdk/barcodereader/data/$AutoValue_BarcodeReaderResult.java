/*
 * Holds an immutable pair of strings, family and data, for one detected barcode. Its builder's
 * build rejects missing values and its constructor rejects nulls. Equality and hashing use both
 * strings, and the AutoValue_BarcodeReaderResult subclass adds Parcel support.
 */
package com.alnolix.sdk.barcodereader.data;

abstract class $AutoValue_BarcodeReaderResult
    extends BarcodeReaderResult {

  /**
   * Unlike the other builders in this package, this one has a public build that returns the result
   * directly.
   */
  static final class Builder extends BarcodeReaderResult.Builder {
    private String family;
    private String data;
    @Override
    public BarcodeReaderResult.Builder setFamily(String family) {
      if (family == null) {
        throw new NullPointerException("Null family");
      }
      this.family = family;
      return this;
    }
    @Override
    public BarcodeReaderResult.Builder setData(String data) {
      if (data == null) {
        throw new NullPointerException("Null data");
      }
      this.data = data;
      return this;
    }
    @Override
    public BarcodeReaderResult build() {
      // With neither string set, the message is "Missing required properties: family data".
      String missing = "";
      if (family == null) {
        missing += " family";
      }
      if (data == null) {
        missing += " data";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BarcodeReaderResult(
          this.family,
          this.data);
    }
  }

  private final String family;
  private final String data;

  $AutoValue_BarcodeReaderResult(
      String family,
      String data) {
    if (family == null) {
      throw new NullPointerException("Null family");
    }
    this.family = family;
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
  }

  @Override
  public String getFamily() {
    return family;
  }

  @Override
  public String getData() {
    return data;
  }

  @Override
  public String toString() {
    return "BarcodeReaderResult{"
        + "family=" + family + ", "
        + "data=" + data
        + "}";
  }

  /**
   * Both strings must match exactly under String.equals. The result is never equal to null or to
   * an object that is not a BarcodeReaderResult.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BarcodeReaderResult) {
      BarcodeReaderResult that = (BarcodeReaderResult) o;
      return (this.family.equals(that.getFamily()))
           && (this.data.equals(that.getData()));
    }
    return false;
  }

  /**
   * Mixes in family and then data, so swapping the two strings usually changes the hash.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.family.hashCode();
    h *= 1000003;
    h ^= this.data.hashCode();
    return h;
  }

}
