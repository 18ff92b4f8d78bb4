/*
 * Drives a serial receipt printer through the shared PrinterAPI instance. It can probe every
 * serial device at every listed baud rate, connect to one fixed port, send raw bytes, or print a
 * bitmap followed by a paper feed. The native libraries load when the class is first initialized.
 * printBytes and disconnect act on whatever connection PrinterAPI currently holds, whether it came
 * from connect, print or the probe.
 */
package com;

import android.graphics.Bitmap;
import android.util.Log;

import com.icod.serial.SerialPortFinder;
import com.briletro.print.escpos.PrinterAPI;
import com.briletro.print.io.SerialAPI;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class WintecPrintManager {
    public final static String TAG = "WintecPrintManager";
    /**
     * Nothing shown assigns this, so every SerialAPI is built with the int default of 0.
     */
    private static int serialFlowControl;
    public static PrinterAPI mPrinter = PrinterAPI.getInstance();

    /**
     * Candidate rates that getSerialPorts tries in ascending order, from 300 up to 4000000.
     */
    private static int baud_rate_int[] = new int[]{
            300,600,1200,1800,2400,4800,9600,19200,38400,57600,115200,230400,460800,
            500000,576000,921600,1000000,1152000,1500000,2000000,2500000,3000000,3500000,4000000};

    static {
        System.loadLibrary("usb1.0");
        System.loadLibrary("serial_icod");
        System.loadLibrary("image_icod");
    }

    public void getSerialPorts() {
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        final String[] ports = SerialPortFinder.getAllDevicesPath();
        Log.d(TAG, "getSerialPorts() is called " + ports.length);
        for (String port : ports) {
            Log.d(TAG, "port = "+port);
        }
        // Try every port with every baud rate until the printer answers
        Runnable runnable = () -> {
            for (String serialPort : ports) {
                for (int i = 0; i < baud_rate_int.length; i++) {
                    SerialAPI serial = new SerialAPI(new File(serialPort), baud_rate_int[i], serialFlowControl);
                    if (mPrinter.connect(serial) == 0) {
                        Log.d(TAG, "connect = " + "SUCCESS");
                        Log.d(TAG, "port = " + serialPort);
                        Log.d(TAG, "baud_rate = " +baud_rate_int[i]);
                        // This break ends only the inner baud loop; the outer loop then goes on to
                        // try the next port.
                        break;
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    public void disconnect() {
        Log.d(TAG, "disconnect() is called");
        mPrinter.disconnect();
    }
    public void connect() {
        Log.d(TAG, "connect() is called");
        // Uses a fixed device path and rate, the same pair that print uses, not a result found by
        // the probe.
        String port = "/dev/ttySAC3";
        int baud_rate = 38400;
        SerialAPI serial = new SerialAPI(new File(port), baud_rate, serialFlowControl);
        if (mPrinter.connect(serial) == 0) {
            Log.d(TAG, "connect = " + "SUCCESS");
            Log.d(TAG, "port = " + port);
            Log.d(TAG, "baud_rate = " +baud_rate);
        }
    }
    public void printBytes(byte [] bytes) {
        Log.d(TAG, "printBytes() is called");
        // Line spacing is set to 0 before the whole array is written with a timeout of 10000.
        PrinterAPI.getInstance().setLineSpace(0);
        PrinterAPI.getInstance().writeIO(bytes, 0, bytes.length, 10000);

    }

    public void print(Bitmap bitmap, Runnable r) {
        Log.d(TAG, "print() is called");
        try {
            String port = "/dev/ttySAC3";
            int baud_rate = 38400;

            SerialAPI serial = new SerialAPI(new File(port), baud_rate, serialFlowControl);
            // Reconnects on every call; when connect returns nonzero, nothing is printed and no
            // error is logged.
            if (mPrinter.connect(serial) == 0) {
                PrinterAPI.getInstance().setAlignMode(1);
                PrinterAPI.getInstance().printRasterBitmap(bitmap);
                PrinterAPI.getInstance().printFeed();
            }
        }catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        }
        // The callback runs whether or not printing happened or an exception was caught, so
        // callers learn that the call finished but not whether it succeeded.
        if(r != null) {
            r.run();
        }
    }
}
