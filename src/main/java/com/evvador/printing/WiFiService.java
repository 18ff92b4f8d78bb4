package com.evvador.printing;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.evvador.R;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

import java.net.Socket;

/**
 * This class is used to connect the android device to the printer trough a WIFI network
 */
public final class WiFiService {
    /**
     * Constant that indicates the current connection state
     */
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;             // Do nothing
    /**
     * States are sent as arg1 of MESSAGE_STATE_CHANGE, so PrinterHandler's cases must match these
     * values.
     */
    public static final int STATE_CONNECTING = 1;        // Now initiating an outgoing connection
    public static final int STATE_CONNECTED = 2;        // Now connected to a remote device
    private static final String TAG = "WiFiService";
    public final PrinterHandler mHandler;
    private PrintingTask printingTask;
    private PrintingListener printingListener;
    public ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and written only through synchronized methods; MobilePrinter.write() also locks on this
     * object.
     */
    private int mState = STATE_NONE;
    private Runnable callable;
    private Context ctx;

    /**
     * Constructor method of the WifiService class.
     *
     * @param handler The handler
     */
    WiFiService(Context ctx, PrintingListener printingListener, PrintingTask printingTask, Runnable callable, PrinterHandler handler) {
        mHandler = handler;
        this.printingTask = printingTask;
        this.callable = callable;
        this.printingListener = printingListener;
        this.ctx = ctx;
    }

    /**
     * Gives the value of mConnectedThread
     *
     * @return mConnectedThread The mConnectedThread value
     */
    ConnectedThread getmConnectedThread() {
        return mConnectedThread;
    }

    /**
     * Setting the state of the connection
     *
     * @param state the int value of the state
     */
    private synchronized void setState(int state) {
        Debug.d(TAG, "setState() is called");
        Debug.d(TAG, "state = " + state);
        mState = state;
        // Send the state to the printer handler
        mHandler.obtainMessage(MobilePrinter.MESSAGE_STATE_CHANGE, state, -1)
                .sendToTarget();
    }

    /**
     * Gives back the current state of the connection
     *
     * @return mState the state of the connection
     */
    synchronized int getState() {
        return mState;
    }

    /**
     * Resets the service: cancels the running threads and sets the state to none.
     */
    public synchronized void start() {
        // Cancel any running thread
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param host    String : The host of the printer
     * @param port    int : The port of the printer
     * @param timeout int : Passed to the ConnectThread
     */
    public synchronized void connect(String host, int port, int timeout) {
        // Cancel any running thread
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // Start the thread to connect with the given device
        mConnectThread = new ConnectThread(this, host, port, timeout);
        mConnectThread.start();
        // The listener is notified before the CONNECTING state message is queued.
        printingListener.onConnecting(printingTask);
        setState(STATE_CONNECTING);
    }

    /**
     * Start the ConnectedThread to begin managing the connection
     *
     * @param socket The socket on which the connection was made
     */
    synchronized void connected(Socket socket) {
        Debug.d(TAG, "connected() is called");
        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // Send the address of the connected device to the handler
        Message msg = mHandler.obtainMessage(MobilePrinter.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(MobilePrinter.DEVICE_NAME, socket.getInetAddress().toString());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(this, socket);
        mConnectedThread.start();
        printingListener.onConnected(printingTask);
        // The state must be CONNECTED before the callable runs, otherwise MobilePrinter.write()
        // would drop the data.
        setState(STATE_CONNECTED);
        // Trigger the callable to print data
        try {
            Debug.d(TAG, "WiFiService.STATE_CONNECTED");
            // Runs on the thread that called connected(), while this object's lock is still held.
            this.callable.run();
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException " + e.getMessage());
        } catch (Exception e1) {
            Debug.e(TAG, "Exception " + e1.getMessage());
        }
    }

    /**
     * Stop all threads
     */
    synchronized void stop() {
        Debug.d(TAG, "stop() is called");
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
        // The listener is told of the disconnect even if no connection was ever made.
        printingListener.onDisconnected(printingTask);
    }

    /**
     * Indicate that the connection attempt failed and notify the handler and the listener
     *
     * @param msg String : The failure message
     */
    void connectionFailed(String msg) {
        // Send a failure message to the handler
        Message message = mHandler.obtainMessage(MobilePrinter.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", ctx.getString(R.string.error_connexion) + " : " + msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
        // Reset the service
        start();
        printingListener.onConnectFailed(printingTask, msg);
        // Failure is reported as onConnectFailed followed by onDisconnected, in that order.
        printingListener.onDisconnected(printingTask);
    }

}
