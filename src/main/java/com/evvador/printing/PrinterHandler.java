/*
 * Reacts to messages that WiFiService posts to this handler and drives the owning MobilePrinter
 * from them. A state change to connected runs the callable that MobilePrinter.connect stored here.
 * A print-complete message or an error toast makes MobilePrinter disconnect, which stops and drops
 * its WiFiService. Device-name messages and the other states are only logged. The handler also
 * keeps a finalize flag that MobilePrinter sets before each write and that is cleared when
 * printing completes.
 */
package com.evvador.printing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvador.R;
import com.evvador.utility.Debug;

/**
 * This clas is used to manage the messages from the printer
 */
public final class PrinterHandler extends Handler {
    private static final String TAG = "PrinterHandler";
    private Context context;
    /**
     * Owning printer, called back to disconnect when printing completes or the connection fails.
     */
    private MobilePrinter mServiceManager;
    /**
     * Set by MobilePrinter through setFinalize: false on connect, the caller's value on each
     * executeDirectIo, and false again on MESSAGE_PRINT_COMPLETE.
     */
    private boolean finalize;
    /**
     * Assigned by MobilePrinter.connect before the WiFiService starts, so it is in place when the
     * connected state arrives.
     */
    public Runnable callable;

    /**
     * Constructor method
     *
     * @param context The context
     */
    PrinterHandler(Context context, MobilePrinter mServiceManager) {
        Debug.d(TAG, "PrinterHandler is called");
        this.mServiceManager = mServiceManager;
        this.context = context;
        this.finalize = false;
    }

    boolean isFinalize() {
        return finalize;
    }

    /**
     * Setting method for the finalize param
     *
     * @param finalize The finalize param
     */
    void setFinalize(boolean finalize) {
        Debug.d(TAG, "setFinalize is called");
        Debug.d(TAG, "hasResponse = " + finalize);
        this.finalize = finalize;
    }

    /*
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        Debug.d(TAG, "handleMessage() is called");
        Debug.d(TAG, "msg.what = " + msg.what);
        switch (msg.what) {
            case MobilePrinter.MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                    case WiFiService.STATE_CONNECTED:
                        try {
                            Debug.d(TAG, "WiFiService.STATE_CONNECTED");
                            // If no callable was ever stored this throws NullPointerException,
                            // which is caught and logged so that handling of later messages
                            // continues.
                            this.callable.run();
                        } catch (NullPointerException e) {
                            Debug.e(TAG, "NullPointerException " + e.getMessage());
                        } catch (Exception e1) {
                            Debug.e(TAG, "Exception " + e1.getMessage());
                        }
                        break;
                    case WiFiService.STATE_CONNECTING:
                        Debug.d(TAG, "WiFiService.STATE_CONNECTING");
                        break;
                    case WiFiService.STATE_NONE:
                        Debug.d(TAG, "WiFiService.STATE_NONE");
                        break;
                }
                break;
            case MobilePrinter.MESSAGE_PRINT_COMPLETE:
                Debug.d(TAG, "handleMessage() MESSAGE_PRINT_COMPLETE");
                // disconnect stops the WiFiService, which posts STATE_NONE back to this handler
                // and notifies the listener's onDisconnected.
                mServiceManager.disconnect();
                finalize = false;
                break;
            case MobilePrinter.MESSAGE_DEVICE_NAME:
                try {
                    // WiFiService.connected puts the socket's remote address under DEVICE_NAME, so
                    // this logs the printer's address.
                    Debug.d(TAG, "handleMessage() : " + msg.getData().getString(MobilePrinter.DEVICE_NAME));
                } catch (Exception e) {
                    Debug.d(TAG, "handleMessage() : NO DEVICE NAME");
                }
                break;
            // Sent by WiFiService.connectionFailed, which has already reset its threads with
            // start(); disconnect then stops that service and clears the connectivity.
            case MobilePrinter.MESSAGE_TOAST:
                Debug.d(TAG, msg.getData().getString("toast"));
                Debug.d(TAG, context.getString(R.string.error_connexion) + " : " + msg.getData().getString("toast"));
                mServiceManager.disconnect();
                break;
        }
    }
}
