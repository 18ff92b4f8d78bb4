package com.lornerex.dialog;

import com.lornerex.utility.RepeatLastMessageResponse;

public interface DialogTransactionInterface {
    /**
     * Checksum comes before receiptNo here, unlike the controller callback's onPayment.
     */
    void onPayment(float amount, String checksum, String receiptNo, String pan, String expDate, String label);

    void onCancel();

    void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse);

    void onSuccess();

    void onFailed(int responseCode, String receiptNumber);

    void toPrint(String merhantTicket, String customerTicket, String eJournalTicket);
}
