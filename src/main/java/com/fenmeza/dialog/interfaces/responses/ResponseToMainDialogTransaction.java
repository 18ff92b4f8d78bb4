package com.fenmeza.dialog.interfaces.responses;

import com.fenmeza.ReceiptResponse;

public interface ResponseToMainDialogTransaction {
    void onSuccess(ReceiptResponse receiptResponse);

    /**
     * asks the user to choose one of the given items
     * @param toValid text to show
     * @param items button labels
     */
    void askConfirmation(String toValid , String[] items);

    void onFailed(ReceiptResponse receiptResponse);

    void onFinish();
}
