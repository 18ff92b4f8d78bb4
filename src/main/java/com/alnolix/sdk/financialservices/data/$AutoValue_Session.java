/*
 * Groups a session-wide Balance with a list of per-scheme Scheme values in an immutable holder,
 * filled directly or through Builder, whose build passes both to AutoValue_Session. The list
 * reference is stored as given and is not copied here. Later changes to the caller's list
 * therefore show through listScheme, equals and hashCode.
 */
package com.alnolix.sdk.financialservices.data;

import java.util.List;

abstract class $AutoValue_Session extends Session {

  private final Balance balance;

  private final List<Scheme> listScheme;

  $AutoValue_Session(Balance balance, List<Scheme> listScheme) {
    this.balance = balance;
    this.listScheme = listScheme;
  }

  @Override
  public Balance balance() {
    return balance;
  }

  @Override
  public List<Scheme> listScheme() {
    return listScheme;
  }

  @Override
  public String toString() {
    return "Session{"
        + "balance=" + balance + ", "
        + "listScheme=" + listScheme
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Session) {
      Session that = (Session) o;
      // List equality follows the List contract: same size and pairwise-equal Scheme elements in
      // the same order. A reordered list makes the sessions unequal.
      return ((this.balance == null) ? (that.balance() == null) : this.balance.equals(that.balance()))
          && ((this.listScheme == null) ? (that.listScheme() == null) : this.listScheme.equals(that.listScheme()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (balance == null) ? 0 : this.balance.hashCode();
    h$ *= 1000003;
    h$ ^= (listScheme == null) ? 0 : this.listScheme.hashCode();
    return h$;
  }

  static final class Builder extends Session.Builder {
    private Balance balance;
    private List<Scheme> listScheme;
    Builder() {
    }
    @Override
    Session.Builder setBalance(Balance balance) {
      this.balance = balance;
      return this;
    }
    @Override
    Session.Builder setListScheme(List<Scheme> listScheme) {
      this.listScheme = listScheme;
      return this;
    }
    @Override
    Session build() {
      return new AutoValue_Session(
          this.balance,
          this.listScheme);
    }
  }

}
