// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): logs the bytes sent to the printer, in hex.
package com.norvazo.csjlabellib.log;

import android.util.Log;

public class DataLogger {
    private final String tag;

    public DataLogger(String tag) {
        this.tag = tag;
    }

    public void write(byte[] data) {
        if (!Log.isLoggable(tag, Log.DEBUG)) return;
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X ", b));
        Log.d(tag, hex.toString());
    }
}
