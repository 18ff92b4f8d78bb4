/*
 * Carries the input for a settlement request, held immutably: acquirer and merchant identifiers
 * plus an int settlement type. Builder exposes public setters but a package-private autoBuild.
 * autoBuild checks that the settlement type was set before passing the three values to
 * AutoValue_SettlementInputData. The identifiers may stay null.
 */
package com.alnolix.sdk.financialservices.data;

abstract class $AutoValue_SettlementInputData extends SettlementInputData {

  private final String acquirerId;

  private final String merchantId;

  /**
   * Stored as a primitive, so equals compares it with == and hashCode XORs it in directly.
   */
  private final int settlementType;

  $AutoValue_SettlementInputData(String acquirerId, String merchantId, int settlementType) {
    this.acquirerId = acquirerId;
    this.merchantId = merchantId;
    this.settlementType = settlementType;
  }

  @Override
  public String acquirerId() {
    return acquirerId;
  }

  @Override
  public String merchantId() {
    return merchantId;
  }

  @Override
  public int settlementType() {
    return settlementType;
  }

  @Override
  public String toString() {
    return "SettlementInputData{"
        + "acquirerId=" + acquirerId + ", "
        + "merchantId=" + merchantId + ", "
        + "settlementType=" + settlementType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SettlementInputData) {
      SettlementInputData that = (SettlementInputData) o;
      // Identifiers compare by exact String equality, and null matches only null.
      return ((this.acquirerId == null) ? (that.acquirerId() == null) : this.acquirerId.equals(that.acquirerId()))
          && ((this.merchantId == null) ? (that.merchantId() == null) : this.merchantId.equals(that.merchantId()))
          && (this.settlementType == that.settlementType());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (acquirerId == null) ? 0 : this.acquirerId.hashCode();
    h$ *= 1000003;
    h$ ^= (merchantId == null) ? 0 : this.merchantId.hashCode();
    h$ *= 1000003;
    h$ ^= this.settlementType;
    return h$;
  }

  static final class Builder extends SettlementInputData.Builder {
    private String acquirerId;
    private String merchantId;
    /**
     * Nullable so that an unset type can be told apart from an explicit 0.
     */
    private Integer settlementType;
    Builder() {
    }
    @Override
    public SettlementInputData.Builder setAcquirerId(String acquirerId) {
      this.acquirerId = acquirerId;
      return this;
    }
    @Override
    public SettlementInputData.Builder setMerchantId(String merchantId) {
      this.merchantId = merchantId;
      return this;
    }
    @Override
    public SettlementInputData.Builder setSettlementType(int settlementType) {
      this.settlementType = settlementType;
      return this;
    }
    @Override
    SettlementInputData autoBuild() {
      // Building without setSettlementType throws IllegalStateException with "Missing required
      // properties: settlementType". An explicit setSettlementType(0) passes.
      String missing = "";
      if (this.settlementType == null) {
        missing += " settlementType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The Integer unboxes into the int parameter; the check above ensures it is not null.
      return new AutoValue_SettlementInputData(
          this.acquirerId,
          this.merchantId,
          this.settlementType);
    }
  }

}
