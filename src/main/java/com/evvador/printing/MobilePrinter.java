package com.evvador.printing;

import android.content.Context;

import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

/**
 * This class manages the connection to the printer and sends it the data to print.
 */
public class MobilePrinter {
    /**
     * Message codes 1, 2, 3, 4, 5 and 8 are the msg.what values PrinterHandler switches on, so
     * each must stay distinct.
     */
    static final int MESSAGE_DEVICE_NAME = 4;
    public static final String TAG = "MobilePrinter";
    static final int MESSAGE_STATE_CHANGE = 1;
    // Message types sent to PrinterHandler
    static final int MESSAGE_READ = 2;
    static final int MESSAGE_WRITE = 3;
    private WiFiService mWifiService = null;
    static final int MESSAGE_TOAST = 5;
    static final String DEVICE_NAME = "device_name";
    private Context context;
    private PrinterHandler mPrinterHandler;
    private Connectivity mConnectivity;
    static final int MESSAGE_PRINT_COMPLETE = 8;
    public String host;

    /**
     * This inner enumeration is used to describe the method of connection
     */
    private enum Connectivity {
        // To disable, For no connection state.
        CONNECT_NONE,
        // For connection on WLAN
        CONNECT_WLAN;
    }

    ;

    /**
     * Constructor
     *
     * @param context : The context of the application
     */

    MobilePrinter(Context context) {
        this.context = context;
        this.host = "";
        mPrinterHandler = new PrinterHandler(context, this);
        mConnectivity = Connectivity.CONNECT_NONE;
    }

    /**
     * Opens a WLAN connection to the printer, replacing any previous one.
     *
     * @param host     : The host of the printer.
     * @param port     : The port of the printer.
     * @param callable : Run once the connection is established.
     */
    public void connect(String host, int port, int timeout, Runnable callable, PrintingTask printingTask, PrintingListener printingListener) {
        Debug.d(TAG, "connect() is called");
        Debug.d(TAG, "host = " + host);
        Debug.d(TAG, "port = " + port);
        // The host is stored before the connection exists, so it reflects the last requested
        // printer even if connecting fails.
        this.host = host;
        // The connectivity is reset first so that a write racing with the reconnect is dropped
        // rather than sent to the old service.
        mConnectivity = Connectivity.CONNECT_NONE;
        mPrinterHandler.callable = callable;
        // Clears any finalize flag left over from a previous job before the new connection starts.
        mPrinterHandler.setFinalize(false);
        // Only one WiFiService may be live: the old one is stopped so its threads and socket are
        // cancelled before being replaced.
        if (mWifiService != null) {
            mWifiService.stop();
            mWifiService = null;
        }
        mWifiService = new WiFiService(context, printingListener, printingTask, callable, mPrinterHandler);
        // Set before connect() so that writes issued from the connected callback take the WLAN
        // path.
        mConnectivity = Connectivity.CONNECT_WLAN;
        mWifiService.connect(host, port, timeout);
    }

    /**
     * This method is the stop the connection
     */
    void disconnect() {
        Debug.d(TAG, "disconnect() is called");
        // Safe to call repeatedly; a second call finds no service and only resets the
        // connectivity.
        if (mWifiService != null) {
            mWifiService.stop();
            mWifiService = null;
        }
        mConnectivity = Connectivity.CONNECT_NONE;
    }

    /**
     * To send message to printer
     *
     * @param out : Array of bytes for printing
     * @return false when the connection failed to send them
     */
    private boolean write(byte[] out) {
        if (out != null) {
            // Writes are silently dropped unless a WLAN connection has been requested.
            switch (mConnectivity) {
                case CONNECT_WLAN: {
                    // Create temporary object
                    ConnectedThread r;
                    // Synchronize a copy of the ConnectedThread
                    synchronized (mWifiService) {
                        // Locks on the same monitor as WiFiService's synchronized methods, so the
                        // state check and the thread fetch see a consistent pair.
                        if (mWifiService.getState() != WiFiService.STATE_CONNECTED) {
                            return true;
                        }
                        r = mWifiService.getmConnectedThread();
                    }
                    // Perform the write unsynchronized
                    if (!r.write(out)) {
                        return false;
                    }
                }
                // The write itself happens outside the lock so a slow socket does not block state
                // changes or stop().
                break;
                case CONNECT_NONE:
                    Debug.e(TAG, "case CONNECT_NONE");
                    break;
            }
        }
        return true;
    }


    /**
     * Sends raw data to the printer; empty or null data is ignored.
     *
     * @param data     : Array of bytes for printing
     * @param finalize : The finalize flag passed to the handler
     * @return false when the connection failed to send the data
     */
    boolean executeDirectIo(byte[] data, boolean finalize) {

        // Null or empty data is ignored and the finalize flag is left unchanged.
        if (data == null || data.length == 0) {
            // Error
        } else {
            // The flag is set before writing so the handler sees it when the print-complete
            // message arrives.
            mPrinterHandler.setFinalize(finalize);
            try {
                return write(data);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        return true;
    }
}
