/*
 * Immutable pair of an accepted flag and a numeric error code, with value-based equals, hashCode
 * and toString. Its builder refuses to build until both values have been set, then hands them to
 * AutoValue_SettlementRequest, the subclass that adds parcel support.
 */
package com.alnolix.sdk.financialservices.data;

abstract class $AutoValue_SettlementRequest extends SettlementRequest {

  private final boolean isRequestAccepted;
  private final long error;

  $AutoValue_SettlementRequest(
      boolean isRequestAccepted,
      long error) {
    this.isRequestAccepted = isRequestAccepted;
    this.error = error;
  }

  @Override
  public boolean isRequestAccepted() {
    return isRequestAccepted;
  }

  @Override
  public long error() {
    return error;
  }

  @Override
  public String toString() {
    return "SettlementRequest{"
        + "isRequestAccepted=" + isRequestAccepted
        + ", "
        + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors, so any SettlementRequest with the same flag and error counts
    // as equal, not only instances of this class.
    if (o instanceof SettlementRequest) {
      SettlementRequest that = (SettlementRequest) o;
          return (this.isRequestAccepted == that.isRequestAccepted())
           && (this.error == that.error());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.isRequestAccepted ? 1231 : 1237;
    h *= 1000003;
    // Folds the 64-bit error into the int: for error = 1L << 32 the expression is 0x100000001, and
    // the compound assignment keeps only the low 32 bits, giving 1.
    h ^= (this.error >>> 32) ^ this.error;
    return h;
  }

  static final class Builder extends SettlementRequest.Builder {
    /**
     * Boxed so that null means the setter was never called; build relies on this to report what is
     * missing.
     */
    private Boolean isRequestAccepted;
    private Long error;
    Builder() {
    }
    @Override
    SettlementRequest.Builder setIsRequestAccepted(boolean isRequestAccepted) {
      this. isRequestAccepted = isRequestAccepted;
      return this;
    }
    @Override
    SettlementRequest.Builder setError(long error) {
      this.error = error;
      return this;
    }
    @Override
    SettlementRequest build() {
      String missing = "";
      if (this.isRequestAccepted == null) {
        missing += " isRequestAccepted";
      }
      if (this.error == null) {
        missing += " error";
      }
      // With neither value set, the message reads "Missing required properties: isRequestAccepted
      // error".
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SettlementRequest(
          this.isRequestAccepted,
          this.error);
    }
  }

}
