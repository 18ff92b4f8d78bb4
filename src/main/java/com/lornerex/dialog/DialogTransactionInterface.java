/*
 * Result callbacks a dialog transaction gives its caller: payment with tickets and reference,
 * cancellation, failure code and message, plain success, repeated last message, and tickets to
 * print.
 */
package com.lornerex.dialog;

import com.lornerex.utility.RepeatLastMessageResponse;

public interface DialogTransactionInterface {
    void onPayment(float amount, String currency, String customerTicket, String merchantTicket, String eJournalTicket, String transactionReference);

    void onCancel();

    void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse);

    void onSuccess();

    void onFailed(int errorType, String errorMessage);

    void toPrint(String customerTicket, String merchantTicket, String eJournalTicket);
}
