package com.alnolix.sdk.transaction;

import com.alnolix.sdk.transaction.data.TransactionResult;

/**
 * Application-facing callback for the final result of a transaction.
 */
public interface ITransactionDoneListener {
    /**
     * Called when a transaction is done.
     * @param ingenico_transactionResult result of the transaction
     */
    void onTransactionDone(TransactionResult ingenico_transactionResult);
}
