/*
 * Callback for a transaction's outcome: success or failure with a ReceiptResponse, or
 * cancellation.
 */
package com.fenmeza.dialog.interfaces.results;

import com.fenmeza.ReceiptResponse;

public interface ResultTransactionPax {

    void onSuccess(ReceiptResponse receiptResponse);
    void onFailed(ReceiptResponse receiptResponse);
    void onCancel();

}
