/*
 * Receives the outcome of a dialog-driven transaction through DialogTransactionInterface and only
 * writes each event to Debug.e under the TAG below; it stores nothing, starts no further step, and
 * onRepeatLastMessage does nothing at all.
 */
package com.lornerex;

import com.evvador.utility.Debug;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.RepeatLastMessageResponse;

public class CallbackLorneRex implements DialogTransactionInterface {

    private final String TAG = "CallbackLorneRex";

    @Override
    public void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse) {

    }

    @Override
    public void onPayment(float amount, String currency, String customerTicket, String merchantTicket, String eJournalTicket, String transactionReference) {
        // Only the customer ticket is logged; amount, currency, the other tickets and reference
        // are ignored.
        Debug.e(TAG, customerTicket);
    }

    @Override
    public void onSuccess() {
        Debug.e(TAG, "onSuccess");
    }

    @Override
    public void toPrint(String customerTicket, String merchantTicket, String eJournalTicket) {
        Debug.e(TAG, "toPrint");
    }

    @Override
    public void onCancel() {
        Debug.e(TAG, "CANCEL");
    }

    @Override
    public void onFailed(int errorType, String error) {
        // Only the error text is passed on, and errorType is dropped.
        Debug.e(TAG, error);
    }
}
