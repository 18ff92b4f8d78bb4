/*
 * Ties a card scheme identifier string to its Balance as an immutable value. Builder gathers both,
 * with neither required, and build hands them to AutoValue_Scheme. equals and hashCode use the
 * same two fields in the same order. toString nests the balance's own text, giving
 * Scheme{cardSchemeId=null, balance=null} when nothing was set.
 */
package com.alnolix.sdk.financialservices.data;

abstract class $AutoValue_Scheme extends Scheme {

  private final String cardSchemeId;

  private final Balance balance;

  $AutoValue_Scheme(String cardSchemeId, Balance balance) {
    this.cardSchemeId = cardSchemeId;
    this.balance = balance;
  }

  @Override
  public String cardSchemeId() {
    return cardSchemeId;
  }

  @Override
  public Balance balance() {
    return balance;
  }

  @Override
  public String toString() {
    return "Scheme{"
        + "cardSchemeId=" + cardSchemeId + ", "
        + "balance=" + balance
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Scheme) {
      Scheme that = (Scheme) o;
      // The identifier comparison is exact String equality, so any difference in case or
      // whitespace makes two schemes unequal.
      return ((this.cardSchemeId == null) ? (that.cardSchemeId() == null) : this.cardSchemeId.equals(that.cardSchemeId()))
          && ((this.balance == null) ? (that.balance() == null) : this.balance.equals(that.balance()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (cardSchemeId == null) ? 0 : this.cardSchemeId.hashCode();
    h$ *= 1000003;
    h$ ^= (balance == null) ? 0 : this.balance.hashCode();
    return h$;
  }

  /**
   * Setters accept null, and a later call replaces an earlier one.
   */
  static final class Builder extends Scheme.Builder {
    private String cardSchemeId;
    private Balance balance;
    Builder() {
    }
    @Override
    Scheme.Builder setCardSchemeId(String cardSchemeId) {
      this.cardSchemeId = cardSchemeId;
      return this;
    }
    @Override
    Scheme.Builder setBalance(Balance balance) {
      this.balance = balance;
      return this;
    }
    @Override
    Scheme build() {
      return new AutoValue_Scheme(
          this.cardSchemeId,
          this.balance);
    }
  }

}
