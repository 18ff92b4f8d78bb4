// Stand-in for the Bixolon printer SDK (not served by any registry): a Bixolon printer on USB. No Bixolon
// printer is attached here: connect tells the handler that the printer is not connected, and nothing is sent.
package com.bixolon.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

public class BixolonPrinter {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int STATE_NONE = 0;

    private final Handler handler;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public void connect(UsbDevice device) {
        if (handler != null) handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, 0).sendToTarget();
    }

    public void getStatus() {
    }

    public void getTphThermistorStatus() {
    }

    public void getPrinterId(int id) {
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
    }

    public void executeDirectIo(byte[] data, boolean getResponse) {
    }

    public void disconnect() {
    }
}
