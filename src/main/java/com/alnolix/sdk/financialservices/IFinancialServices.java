package com.alnolix.sdk.financialservices;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.financialservices.data.SettlementInputData;
import com.alnolix.sdk.financialservices.data.SettlementRequest;

/**
 * This is the client-facing settlement API. Settlement completion is reported asynchronously
 * through the listener, not through the return value.
 */
public interface IFinancialServices {

  /**
   * In case of success, returns a {@link SettlementRequest} instance, otherwise throw an exception.
   *
   * @param settlementInputData the data describing the settlement request
   * @return the response of the service
   * @throws IngenicoException thrown in case of an error during the settlement process
   */
  SettlementRequest settlementSendRequest(final SettlementInputData settlementInputData)
      throws IngenicoException;

  /**
   * Register a listener in order to be notified when a settlement is done.
   * @param settlementListener a listener that will receive the settlement result
   */
  void registerSettlementDoneListener(final ISettlementDoneListener settlementListener);

  /**
   * Unregister a listener from being notified about a settlement result.
   * @param settlementListener the previously registered listener
   */
  void unregisterSettlementDoneListener(final ISettlementDoneListener settlementListener);
}
