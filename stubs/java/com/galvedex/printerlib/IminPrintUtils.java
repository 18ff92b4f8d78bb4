// Stand-in for the iMin printer SDK (not served by any registry): the built-in printer of iMin devices, over
// SPI or USB. Here the printer is a buffer: once initialised it keeps the raw bytes and bitmaps it is sent
// (readable through printed()/bitmaps()); a reset takes it offline until the next initPrinter.
package com.galvedex.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class IminPrintUtils {
    public enum PrintConnectType {USB, SPI}

    private static IminPrintUtils instance;

    private final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private PrintConnectType connected;

    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) instance = new IminPrintUtils();
        return instance;
    }

    public boolean isSPIPrint() {
        return false;
    }

    public synchronized void resetDevice() {
        connected = null;
    }

    public synchronized void initPrinter(PrintConnectType type) {
        connected = type;
    }

    public synchronized void sendRAWData(byte[] data) {
        if (connected != null) paper.write(data, 0, data.length);
    }

    public synchronized void printSingleBitmap(Bitmap bitmap) {
        if (connected != null) bitmaps.add(bitmap);
    }

    /** What the printer has received since it was made. */
    public synchronized byte[] printed() {
        return paper.toByteArray();
    }

    public synchronized List<Bitmap> bitmaps() {
        return new ArrayList<>(bitmaps);
    }
}
