/*
 * Pairs a local Balance with a host Balance in an immutable value, built either directly or
 * through Builder, whose build passes both values to AutoValue_Reconciliation. Equality, hashing
 * and toString each defer to the two Balance objects. Two reconciliations therefore match when
 * their local and host balances match field by field.
 */
package com.alnolix.sdk.financialservices.data;

abstract class $AutoValue_Reconciliation extends Reconciliation {

  private final Balance localBalance;

  private final Balance hostBalance;

  $AutoValue_Reconciliation(Balance localBalance, Balance hostBalance) {
    this.localBalance = localBalance;
    this.hostBalance = hostBalance;
  }

  @Override
  public Balance localBalance() {
    return localBalance;
  }

  @Override
  public Balance hostBalance() {
    return hostBalance;
  }

  @Override
  public String toString() {
    return "Reconciliation{"
        + "localBalance=" + localBalance + ", "
        + "hostBalance=" + hostBalance
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Null balances match only null. The other Reconciliation is read through its accessors, so
    // any subclass can be compared.
    if (o instanceof Reconciliation) {
      Reconciliation that = (Reconciliation) o;
      return ((this.localBalance == null) ? (that.localBalance() == null) : this.localBalance.equals(that.localBalance()))
          && ((this.hostBalance == null) ? (that.hostBalance() == null) : this.hostBalance.equals(that.hostBalance()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With both balances null the result is 1 times 1000003, XOR 0, times 1000003 again, which
    // wraps to -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (localBalance == null) ? 0 : this.localBalance.hashCode();
    h$ *= 1000003;
    h$ ^= (hostBalance == null) ? 0 : this.hostBalance.hashCode();
    return h$;
  }

  static final class Builder extends Reconciliation.Builder {
    private Balance localBalance;
    private Balance hostBalance;
    Builder() {
    }
    @Override
    Reconciliation.Builder setLocalBalance(Balance localBalance) {
      this.localBalance = localBalance;
      return this;
    }
    @Override
    Reconciliation.Builder setHostBalance(Balance hostBalance) {
      this.hostBalance = hostBalance;
      return this;
    }
    @Override
    Reconciliation build() {
      return new AutoValue_Reconciliation(
          this.localBalance,
          this.hostBalance);
    }
  }

}
