/*
 * Forwards each transaction outcome from the controller to the wrapped DialogTransaction. Every
 * callback first dismisses that dialog, then calls its payment, cancel or error method with the
 * same arguments.
 */
package com.torterio.dialog;

import com.torterio.Result;

/**
 * The class CallbackForTransaction implements the callback for the interaction with controller
 *
 * @see Result
 * @see com.torterio.Controller
 */

public class CallbackForTransaction extends Result {
    private final String TAG = "CallbackForTransaction";
    private DialogTransaction transaction;

    public CallbackForTransaction(DialogTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onSucceed(float amountAccepted, String ticket, String last4Digits) {
        transaction.dismiss();
        transaction.payment(amountAccepted, ticket, last4Digits);
    }

    @Override
    public void onCancel() {
        transaction.dismiss();
        // cancel() is DialogTransaction's abstract override, so this runs the subclass handler and
        // not Dialog's built-in cancel.
        transaction.cancel();
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        transaction.dismiss();
        transaction.error(errorCode, errorMessage);
    }

}
