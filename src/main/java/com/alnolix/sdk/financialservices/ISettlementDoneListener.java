package com.alnolix.sdk.financialservices;

import com.alnolix.sdk.financialservices.data.SettlementResult;

public interface ISettlementDoneListener {
  /**
   * @param settlementResult Indicates the settlement result
   */
  void onSettlementDone(final SettlementResult settlementResult);
}
