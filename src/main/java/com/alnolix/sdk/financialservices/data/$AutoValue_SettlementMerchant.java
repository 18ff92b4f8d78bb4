/*
 * Holds a merchant identifier with the list of SettlementAcquirer entries under it. It is the top
 * of a merchant, acquirer and currency nesting whose equals, hashCode and toString recurse through
 * every level. Builder collects both values, neither required, and build hands them to
 * AutoValue_SettlementMerchant.
 */
package com.alnolix.sdk.financialservices.data;

import java.util.List;

abstract class $AutoValue_SettlementMerchant extends SettlementMerchant {

  private final String merchantId;

  /**
   * Kept by reference as passed in. A caller who later changes the list also changes what this
   * object reports and how it compares.
   */
  private final List<SettlementAcquirer> acquirers;

  $AutoValue_SettlementMerchant(String merchantId, List<SettlementAcquirer> acquirers) {
    this.merchantId = merchantId;
    this.acquirers = acquirers;
  }

  @Override
  public String merchantId() {
    return merchantId;
  }

  @Override
  public List<SettlementAcquirer> acquirers() {
    return acquirers;
  }

  @Override
  public String toString() {
    return "SettlementMerchant{"
        + "merchantId=" + merchantId + ", "
        + "acquirers=" + acquirers
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SettlementMerchant) {
      SettlementMerchant that = (SettlementMerchant) o;
      return ((this.merchantId == null) ? (that.merchantId() == null) : this.merchantId.equals(that.merchantId()))
          && ((this.acquirers == null) ? (that.acquirers() == null) : this.acquirers.equals(that.acquirers()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (merchantId == null) ? 0 : this.merchantId.hashCode();
    h$ *= 1000003;
    // The hash recurses through each acquirer and its currencies, so a large nested tree costs a
    // full walk on every call; nothing is cached.
    h$ ^= (acquirers == null) ? 0 : this.acquirers.hashCode();
    return h$;
  }

  static final class Builder extends SettlementMerchant.Builder {
    private String merchantId;
    private List<SettlementAcquirer> acquirers;
    Builder() {
    }
    @Override
    SettlementMerchant.Builder setMerchantId(String merchantId) {
      this.merchantId = merchantId;
      return this;
    }
    @Override
    SettlementMerchant.Builder setAcquirers(List<SettlementAcquirer> acquirers) {
      this.acquirers = acquirers;
      return this;
    }
    @Override
    SettlementMerchant build() {
      return new AutoValue_SettlementMerchant(
          this.merchantId,
          this.acquirers);
    }
  }

}
