/*
 * Holds the one cash drawer state of a CashDrawerInfoResult and gives it value behaviour: getter,
 * text form, equality, hash and a builder. The builder collects the state and hands it to the
 * AutoValue_CashDrawerInfoResult subclass, so every built result can also be written to a Parcel.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import com.alnolix.sdk.device.accessories.cashdrawer.data.CashDrawerState;

abstract class $AutoValue_CashDrawerInfoResult extends CashDrawerInfoResult {

  private final CashDrawerState cashDrawerState;

  $AutoValue_CashDrawerInfoResult(
      CashDrawerState cashDrawerState) {
    this.cashDrawerState = cashDrawerState;
  }

  @Override
  public CashDrawerState getCashDrawerState() {
    return cashDrawerState;
  }

  @Override
  public String toString() {
    return "CashDrawerInfoResult{"
        + "cashDrawerState=" + cashDrawerState
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any CashDrawerInfoResult is compared through its getter, so two results with the same state
    // are equal, including when both states are null.
    if (o instanceof CashDrawerInfoResult) {
      CashDrawerInfoResult that = (CashDrawerInfoResult) o;
      return (this.cashDrawerState == null ? that.getCashDrawerState() == null : this.cashDrawerState.equals(that.getCashDrawerState()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With a null state the hash is 1 * 1000003 XOR 0 = 1000003; otherwise the state's own hash is
    // XORed into 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (cashDrawerState == null) ? 0 : cashDrawerState.hashCode();
    return h$;
  }

  static final class Builder extends CashDrawerInfoResult.Builder {
    private CashDrawerState cashDrawerState;
    Builder() {
    }
    @Override
    public CashDrawerInfoResult.Builder setCashDrawerState(CashDrawerState cashDrawerState) {
      this.cashDrawerState = cashDrawerState;
      return this;
    }
    @Override
    public CashDrawerInfoResult build() {
      // No null check is done, so a builder whose state was never set yields a result with a null
      // state.
      return new AutoValue_CashDrawerInfoResult(
          this.cashDrawerState);
    }
  }

}
