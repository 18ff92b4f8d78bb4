/*
 * Describes the settlement state for one currency: its reconciliation of local and host balances,
 * an int currency code, a settlement date string, a ReconciliationStatus, and the previous and
 * current Session. Unlike the other values here, it has a required property. Builder holds the
 * currency code as a nullable Integer so that build can tell an unset code from zero and refuse to
 * construct without it. Every other property may stay null. equals, hashCode and toString walk
 * every field in declaration order, recursing into the nested balances and sessions.
 */
package com.alnolix.sdk.financialservices.data;

abstract class $AutoValue_SettlementCurrency extends SettlementCurrency {

  private final Reconciliation reconciliation;

  /**
   * Primitive, so a built object never carries a null code; a value of 0 arises only if 0 was set
   * explicitly.
   */
  private final int currencyCode;

  private final String settlementDate;

  private final ReconciliationStatus status;

  private final Session previousSession;

  private final Session currentSession;

  $AutoValue_SettlementCurrency(
      Reconciliation reconciliation,
      int currencyCode,
      String settlementDate,
      ReconciliationStatus status,
      Session previousSession,
      Session currentSession) {
    this.reconciliation = reconciliation;
    this.currencyCode = currencyCode;
    this.settlementDate = settlementDate;
    this.status = status;
    this.previousSession = previousSession;
    this.currentSession = currentSession;
  }

  @Override
  public Reconciliation reconciliation() {
    return reconciliation;
  }

  @Override
  public int currencyCode() {
    return currencyCode;
  }

  @Override
  public String settlementDate() {
    return settlementDate;
  }

  @Override
  public ReconciliationStatus status() {
    return status;
  }

  @Override
  public Session previousSession() {
    return previousSession;
  }

  @Override
  public Session currentSession() {
    return currentSession;
  }

  @Override
  public String toString() {
    return "SettlementCurrency{"
        + "reconciliation=" + reconciliation + ", "
        + "currencyCode=" + currencyCode + ", "
        + "settlementDate=" + settlementDate + ", "
        + "status=" + status + ", "
        + "previousSession=" + previousSession + ", "
        + "currentSession=" + currentSession
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SettlementCurrency) {
      SettlementCurrency that = (SettlementCurrency) o;
      return ((this.reconciliation == null) ? (that.reconciliation() == null) : this.reconciliation.equals(that.reconciliation()))
          && (this.currencyCode == that.currencyCode())
          && ((this.settlementDate == null) ? (that.settlementDate() == null) : this.settlementDate.equals(that.settlementDate()))
          && ((this.status == null) ? (that.status() == null) : this.status.equals(that.status()))
          && ((this.previousSession == null) ? (that.previousSession() == null) : this.previousSession.equals(that.previousSession()))
          && ((this.currentSession == null) ? (that.currentSession() == null) : this.currentSession.equals(that.currentSession()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (reconciliation == null) ? 0 : this.reconciliation.hashCode();
    h$ *= 1000003;
    // The int is XORed in directly as its own hash, which gives the same number that
    // Integer.hashCode would return for it.
    h$ ^= this.currencyCode;
    h$ *= 1000003;
    h$ ^= (settlementDate == null) ? 0 : this.settlementDate.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : this.status.hashCode();
    h$ *= 1000003;
    h$ ^= (previousSession == null) ? 0 : this.previousSession.hashCode();
    h$ *= 1000003;
    h$ ^= (currentSession == null) ? 0 : this.currentSession.hashCode();
    return h$;
  }

  static final class Builder extends SettlementCurrency.Builder {
    private Reconciliation reconciliation;
    /**
     * Boxed so that null means not yet set. setCurrencyCode(0) stores 0, which then counts as
     * present.
     */
    private Integer currencyCode;
    private String settlementDate;
    private ReconciliationStatus status;
    private Session previousSession;
    private Session currentSession;
    Builder() {
    }
    @Override
    SettlementCurrency.Builder setReconciliation(Reconciliation reconciliation) {
      this.reconciliation = reconciliation;
      return this;
    }
    @Override
    SettlementCurrency.Builder setCurrencyCode(int currencyCode) {
      this.currencyCode = currencyCode;
      return this;
    }
    @Override
    SettlementCurrency.Builder setSettlementDate(String settlementDate) {
      this.settlementDate = settlementDate;
      return this;
    }
    @Override
    SettlementCurrency.Builder setStatus(ReconciliationStatus status) {
      this.status = status;
      return this;
    }
    @Override
    SettlementCurrency.Builder setPreviousSession(Session previousSession) {
      this.previousSession = previousSession;
      return this;
    }
    @Override
    SettlementCurrency.Builder setCurrentSession(Session currentSession) {
      this.currentSession = currentSession;
      return this;
    }
    @Override
    SettlementCurrency build() {
      // Gathers the names of unset required properties into one message. With only the currency
      // code required, an unset code gives "Missing required properties: currencyCode".
      String missing = "";
      if (this.currencyCode == null) {
        missing += " currencyCode";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing the Integer here is safe only because the check above has already rejected null.
      return new AutoValue_SettlementCurrency(
          this.reconciliation,
          this.currencyCode,
          this.settlementDate,
          this.status,
          this.previousSession,
          this.currentSession);
    }
  }

}
