/*
 * Holds an immutable pair of credit and debit totals with their transaction counts. The
 * constructor sets them once and the four accessors read them back. Builder collects the same four
 * values one setter at a time and hands them, in constructor order, to AutoValue_Balance. No value
 * is required, so a build with no setters called gives all-null fields. equals, hashCode and
 * toString all read the same four fields, so equal objects get equal hashes.
 */
package com.alnolix.sdk.financialservices.data;

import java.math.BigDecimal;

abstract class $AutoValue_Balance extends Balance {

  private final BigDecimal creditAmount;

  private final BigDecimal debitAmount;

  private final Long creditTransactionCount;

  private final Long debitTransactionCount;

  $AutoValue_Balance(BigDecimal creditAmount, BigDecimal debitAmount,
      Long creditTransactionCount, Long debitTransactionCount) {
    this.creditAmount = creditAmount;
    this.debitAmount = debitAmount;
    this.creditTransactionCount = creditTransactionCount;
    this.debitTransactionCount = debitTransactionCount;
  }

  @Override
  public BigDecimal creditAmount() {
    return creditAmount;
  }

  @Override
  public BigDecimal debitAmount() {
    return debitAmount;
  }

  @Override
  public Long creditTransactionCount() {
    return creditTransactionCount;
  }

  @Override
  public Long debitTransactionCount() {
    return debitTransactionCount;
  }

  @Override
  public String toString() {
    return "Balance{"
        + "creditAmount=" + creditAmount + ", "
        + "debitAmount=" + debitAmount + ", "
        + "creditTransactionCount=" + creditTransactionCount + ", "
        + "debitTransactionCount=" + debitTransactionCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Balance is accepted, not only this class, because the other side is read through its
    // accessors. A null field matches only a null field. BigDecimal.equals also compares scale, so
    // amounts of 2.0 and 2.00 make two Balances unequal.
    if (o instanceof Balance) {
      Balance that = (Balance) o;
      return ((this.creditAmount == null) ? (that.creditAmount() == null) : this.creditAmount.equals(that.creditAmount()))
          && ((this.debitAmount == null) ? (that.debitAmount() == null) : this.debitAmount.equals(that.debitAmount()))
          && ((this.creditTransactionCount == null) ? (that.creditTransactionCount() == null) : this.creditTransactionCount.equals(that.creditTransactionCount()))
          && ((this.debitTransactionCount == null) ? (that.debitTransactionCount() == null) : this.debitTransactionCount.equals(that.debitTransactionCount()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Starts from 1, then for each field in declaration order multiplies by 1000003 and XORs in
    // that field's hash (0 for null), wrapping on int overflow. Order matters, so swapping the
    // credit and debit amounts changes the hash.
    h$ *= 1000003;
    h$ ^= (creditAmount == null) ? 0 : this.creditAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (debitAmount == null) ? 0 : this.debitAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (creditTransactionCount == null) ? 0 : this.creditTransactionCount.hashCode();
    h$ *= 1000003;
    h$ ^= (debitTransactionCount == null) ? 0 : this.debitTransactionCount.hashCode();
    return h$;
  }

  /**
   * Fields start null and each setter overwrites the last value. build leaves this state
   * untouched, so repeated calls yield equal objects that share the same references.
   */
  static final class Builder extends Balance.Builder {
    private BigDecimal creditAmount;
    private BigDecimal debitAmount;
    private Long creditTransactionCount;
    private Long debitTransactionCount;
    Builder() {
    }
    @Override
    Balance.Builder setCreditAmount(BigDecimal creditAmount) {
      this.creditAmount = creditAmount;
      return this;
    }
    @Override
    Balance.Builder setDebitAmount(BigDecimal debitAmount) {
      this.debitAmount = debitAmount;
      return this;
    }
    @Override
    Balance.Builder setCreditTransactionCount(Long creditTransactionCount) {
      this.creditTransactionCount = creditTransactionCount;
      return this;
    }
    @Override
    Balance.Builder setDebitTransactionCount(Long debitTransactionCount) {
      this.debitTransactionCount = debitTransactionCount;
      return this;
    }
    @Override
    Balance build() {
      return new AutoValue_Balance(
          this.creditAmount,
          this.debitAmount,
          this.creditTransactionCount,
          this.debitTransactionCount);
    }
  }

}
