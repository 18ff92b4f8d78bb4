package com.fenmeza.dialog.interfaces.responses;

public interface ResponseToMainDialogGlobal {
    /**
     * called when the NFC card has been read
     * @param data data read from the card
     */
    void onRead(String data);

    /**
     * called when reading is cancelled or times out
     */
    void onFailed();
}
