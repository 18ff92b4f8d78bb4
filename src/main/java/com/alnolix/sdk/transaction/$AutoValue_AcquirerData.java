/*
 * Holds an immutable pair of acquirer strings, rejects null for either one, and gives value-based
 * toString, equals and hashCode. The nested Builder collects the two values, reports every unset
 * one together, and passes them to the parcelable subclass to make the finished object.
 */
package com.alnolix.sdk.transaction;

abstract class $AutoValue_AcquirerData extends AcquirerData {

  private final String acquirerId;

  private final String acquirerName;

  $AutoValue_AcquirerData(
      String acquirerId,
      String acquirerName) {
    // These null checks also cover objects rebuilt from a parcel, because the parcelable subclass
    // calls this constructor directly.
    if (acquirerId == null) {
      throw new NullPointerException("Null acquirerId");
    }
    this.acquirerId = acquirerId;
    if (acquirerName == null) {
      throw new NullPointerException("Null acquirerName");
    }
    this.acquirerName = acquirerName;
  }

  @Override
  public String acquirerId() {
    return acquirerId;
  }

  @Override
  public String acquirerName() {
    return acquirerName;
  }

  @Override
  public String toString() {
    return "AcquirerData{"
        + "acquirerId=" + acquirerId + ", "
        + "acquirerName=" + acquirerName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AcquirerData through its accessors, so an instance of another subclass
    // with equal strings counts as equal.
    if (o instanceof AcquirerData) {
      AcquirerData that = (AcquirerData) o;
      return (this.acquirerId.equals(that.acquirerId()))
           && (this.acquirerName.equals(that.acquirerName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is mixed in after multiplying by the same constant. h becomes 1000003 and
    // is XORed with the id's hash, then it is multiplied again before the name's hash is XORed in,
    // so swapping the two strings usually changes the result.
    int h = 1;
    h *= 1000003;
    h ^= acquirerId.hashCode();
    h *= 1000003;
    h ^= acquirerName.hashCode();
    return h;
  }

  static final class Builder extends AcquirerData.Builder {
    private String acquirerId;
    private String acquirerName;
    Builder() {
    }
    @Override
    AcquirerData.Builder setAcquirerId(String acquirerId) {
      if (acquirerId == null) {
        throw new NullPointerException("Null acquirerId");
      }
      this.acquirerId = acquirerId;
      return this;
    }
    @Override
    AcquirerData.Builder setAcquirerName(String acquirerName) {
      if (acquirerName == null) {
        throw new NullPointerException("Null acquirerName");
      }
      this.acquirerName = acquirerName;
      return this;
    }
    @Override
    AcquirerData build() {
      // The names of all unset properties are appended in order, so with neither one set the
      // message ends " acquirerId acquirerName".
      String missing = "";
      if (this.acquirerId == null) {
        missing += " acquirerId";
      }
      if (this.acquirerName == null) {
        missing += " acquirerName";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AcquirerData(
          this.acquirerId,
          this.acquirerName);
    }
  }

}
