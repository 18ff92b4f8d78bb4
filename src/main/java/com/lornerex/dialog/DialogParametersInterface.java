/*
 * Receives the settings dialog's outcome: preference text through onValid, or three tickets to
 * print.
 */
package com.lornerex.dialog;

public interface DialogParametersInterface {
    void onValid(String preferences);
    void toPrint(String customerTicket, String merchantTicket, String eJournalTicket);
}
