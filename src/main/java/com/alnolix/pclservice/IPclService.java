package com.alnolix.pclservice;

import android.graphics.Bitmap;

/**
 * What the PCL service offers the app once bound: a transaction on the terminal, and printing on
 * the terminal's printer (open, print a bitmap, close). Each call blocks until the terminal has
 * answered; result[0] holds the terminal's status byte of a printer call.
 */
public interface IPclService {

    boolean doTransaction(TransactionIn transactionIn, TransactionOut transactionOut);

    void flushMessages();

    /**
     * result needs at least one element because the status byte is written to result[0].
     */
    boolean printBitmapObject(Bitmap bitmap, byte[] result);

    /**
     * The same rule for result applies to openPrinter and closePrinter.
     */
    boolean openPrinter(byte[] result);

    boolean closePrinter(byte[] result);
}
