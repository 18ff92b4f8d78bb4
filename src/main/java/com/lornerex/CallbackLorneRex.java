package com.lornerex;

import com.evvador.utility.Debug;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.RepeatLastMessageResponse;

/**
 * Receives transaction dialog results and only writes each event to the debug log;
 * repeat-last-message responses are dropped.
 */
public class CallbackLorneRex implements DialogTransactionInterface {

    private final String TAG = "CallbackLorneRex";

    @Override
    public void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse) {

    }

    @Override
    public void onPayment(float totalPayed, String convertedValue, String currencyIso, String customerTicket, String merchantTicket, String transactionReference) {
        // Only the currency code is logged; amount, tickets and reference are ignored.
        Debug.e(TAG, currencyIso);
    }

    @Override
    public void onSuccess() {
        Debug.e(TAG, "onSuccess");
    }

    @Override
    public void toPrint(String header, String body, String footer) {
        Debug.e(TAG, "toPrint");
    }

    @Override
    public void onCancel() {
        Debug.e(TAG, "CANCEL");
    }

    @Override
    public void onFailed(int errorType, String error) {
        Debug.e(TAG, error);
    }
}
