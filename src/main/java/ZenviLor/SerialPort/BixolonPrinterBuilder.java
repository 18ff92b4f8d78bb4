package ZenviLor.SerialPort;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.bixolon.printer.BixolonPrinter;

/**
 * Thin wrapper that forwards each call to one BixolonPrinter; every method delegates directly and
 * adds no state or checks.
 */
public class BixolonPrinterBuilder {
    private BixolonPrinter bixolonPrinter;

    public BixolonPrinterBuilder(Context context, Handler mHandler, Looper looper) {
        bixolonPrinter = new BixolonPrinter(context, mHandler, looper);
    }

    public void onConnect(UsbDevice device) {
        bixolonPrinter.connect(device);
    }

    public void onStatus() {
        bixolonPrinter.getStatus();
    }

    public void onGetTphThermistorStatus() {
        bixolonPrinter.getTphThermistorStatus();
    }

    public void onGetPrinterId() {
        // The argument 65 is passed through unchanged; its meaning is defined by the Bixolon
        // library.
        bixolonPrinter.getPrinterId(65);
    }

    public void onPrintText(String text) {
        // Prints with the three int options at 0 and the boolean false, so every caller gets the
        // same fixed formatting.
        bixolonPrinter.printText(text, 0, 0, 0, false);
    }

    public void onExecuteDirectIo(byte[] data, boolean reponse) {
        bixolonPrinter.executeDirectIo(data, reponse);
    }

    public void onDisconnect() {
        bixolonPrinter.disconnect();
    }

}
