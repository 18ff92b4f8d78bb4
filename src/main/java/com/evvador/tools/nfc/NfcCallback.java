/*
 * Reports the outcome of an NFC card read: the card number on success, or a failure that carries
 * no detail.
 */
package com.evvador.tools.nfc;

public interface NfcCallback {
    void onSuccess(String cardNumber);
    void onFailed();
}
