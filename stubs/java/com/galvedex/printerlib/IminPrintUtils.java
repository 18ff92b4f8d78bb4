// Stand-in for the iMin printer SDK (not served by any registry): the built-in printer of iMin devices, over
// SPI or USB. Only those devices have it: here the printer never initialises and what is sent is dropped.
package com.galvedex.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

public class IminPrintUtils {
    public enum PrintConnectType {USB, SPI}

    private static IminPrintUtils instance;

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) instance = new IminPrintUtils();
        return instance;
    }

    public boolean isSPIPrint() {
        return false;
    }

    public void resetDevice() {
    }

    public void initPrinter(PrintConnectType type) {
    }

    public void sendRAWData(byte[] data) {
    }

    public void printSingleBitmap(Bitmap bitmap) {
    }
}
