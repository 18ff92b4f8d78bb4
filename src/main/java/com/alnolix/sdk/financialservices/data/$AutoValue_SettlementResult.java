/*
 * Immutable pair of an optional error code and a list of merchants, with null-safe equals and
 * hashCode. Its builder passes both values to AutoValue_SettlementResult, the subclass that adds
 * parcel support. Unlike the request type, both fields may be null, and build never checks that a
 * setter was called.
 */
package com.alnolix.sdk.financialservices.data;

import java.util.List;

abstract class $AutoValue_SettlementResult extends SettlementResult {

  private final Long error;
  private final List<SettlementMerchant> merchants;

  $AutoValue_SettlementResult(
      Long error,
      List<SettlementMerchant> merchants) {
    this.error = error;
    // The list is kept as the reference passed in, so later changes to that list show through
    // merchants().
    this.merchants = merchants;
  }

  @Override
  public Long error() {
    return error;
  }

  @Override
  public List<SettlementMerchant> merchants() {
    return merchants;
  }

  @Override
  public String toString() {
    return "SettlementResult{"
        + "error=" + error
        + ", "
        + "merchants=" + merchants
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SettlementResult) {
      SettlementResult that = (SettlementResult) o;
          // Two nulls in the same field count as equal; a null and a non-null never do.
          return ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()))
           && ((this.merchants == null) ? (that.merchants() == null) : this.merchants.equals(that.merchants()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null field contributes 0, so a result with no error hashes the same as one whose error is
    // 0L.
    h ^= (error == null) ? 0 : this.error.hashCode();
    h *= 1000003;
    h ^= (merchants == null) ? 0 : this.merchants.hashCode();
    return h;
  }

  static final class Builder extends SettlementResult.Builder {
    private Long error;
    private List<SettlementMerchant> merchants;
    Builder() {
    }
    @Override
    SettlementResult.Builder setError(Long error) {
      this.error = error;
      return this;
    }
    @Override
    SettlementResult.Builder setMerchants(List<SettlementMerchant> merchants) {
      this.merchants = merchants;
      return this;
    }
    @Override
    SettlementResult build() {
      return new AutoValue_SettlementResult(
          this.error,
          this.merchants);
    }
  }

}
