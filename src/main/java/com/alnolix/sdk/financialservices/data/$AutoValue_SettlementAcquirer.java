/*
 * Holds one acquirer identifier with its list of SettlementCurrency entries as an immutable value.
 * Builder gathers both without requiring either, and build passes them to
 * AutoValue_SettlementAcquirer. The currencies list is kept by reference as passed. Equality,
 * hashing and toString descend through each SettlementCurrency, so comparing two acquirers
 * compares every nested reconciliation and session.
 */
package com.alnolix.sdk.financialservices.data;

import java.util.List;

abstract class $AutoValue_SettlementAcquirer extends SettlementAcquirer {

  private final String acquirerId;

  private final List<SettlementCurrency> currencies;

  $AutoValue_SettlementAcquirer(String acquirerId, List<SettlementCurrency> currencies) {
    this.acquirerId = acquirerId;
    this.currencies = currencies;
  }

  @Override
  public String acquirerId() {
    return acquirerId;
  }

  @Override
  public List<SettlementCurrency> currencies() {
    return currencies;
  }

  @Override
  public String toString() {
    return "SettlementAcquirer{"
        + "acquirerId=" + acquirerId + ", "
        + "currencies=" + currencies
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SettlementAcquirer) {
      SettlementAcquirer that = (SettlementAcquirer) o;
      return ((this.acquirerId == null) ? (that.acquirerId() == null) : this.acquirerId.equals(that.acquirerId()))
          && ((this.currencies == null) ? (that.currencies() == null) : this.currencies.equals(that.currencies()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (acquirerId == null) ? 0 : this.acquirerId.hashCode();
    h$ *= 1000003;
    // A null list contributes 0, while an empty list contributes its List hash of 1. The two
    // states therefore hash differently, just as equals tells them apart.
    h$ ^= (currencies == null) ? 0 : this.currencies.hashCode();
    return h$;
  }

  static final class Builder extends SettlementAcquirer.Builder {
    private String acquirerId;
    private List<SettlementCurrency> currencies;
    Builder() {
    }
    @Override
    SettlementAcquirer.Builder setAcquirerId(String acquirerId) {
      this.acquirerId = acquirerId;
      return this;
    }
    @Override
    SettlementAcquirer.Builder setCurrencies(List<SettlementCurrency> currencies) {
      this.currencies = currencies;
      return this;
    }
    /**
     * Calling build twice returns two equal objects that share the same list.
     */
    @Override
    SettlementAcquirer build() {
      return new AutoValue_SettlementAcquirer(
          this.acquirerId,
          this.currencies);
    }
  }

}
