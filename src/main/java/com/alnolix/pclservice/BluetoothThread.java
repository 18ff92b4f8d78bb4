/*
 * Keeps a Bluetooth serial link to the configured remote terminal and moves bytes between it and
 * the queue threads set up by ComDriverThread. run loops while the adapter is enabled and
 * checkIdle() reports false: it reads the remote address, calls connect(), and retries with a
 * growing delay when that fails. connect tries an insecure RFCOMM socket on channel 7 obtained
 * through reflection, then a secure socket for the SPP UUID, and stores the method that worked in
 * shared preferences so later runs try only that one. After connecting, run opens the streams,
 * starts the helper threads, and stays in forwardData until the link drops. write, closeInStream,
 * closeBtStreams and closeBtSocket all synchronize on mBtSocketLock.
 */
package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * This thread runs during a connection with a remote device (BT).
 * It handles all incoming and outgoing transmissions.
 */
class BluetoothThread extends ComDriverThread {

    /**
     * Socket from the latest connect attempt; it may already be closed, and mmBtSocketClosed
     * records whether closeBtSocket still has to close it.
     */
    private BluetoothSocket mmBtSocket;
    private InputStream mmBtInStream;
    private OutputStream mmBtOutStream;
    private static final Object mBtSocketLock = new Object();
    private BluetoothDevice mmBtDevice;
    /**
     * Starts true so closeBtSocket does nothing before any socket exists; connect sets it false
     * when it creates a socket, and closeBtSocket sets it true after cleanClose.
     */
    private boolean mmBtSocketClosed = true;
    /**
     * 0 means no method is remembered and both are tried, 1 means only the insecure channel-7
     * socket, and 2 means only the secure SPP socket.
     */
    private int mmConnectMode = 0;


    BluetoothThread(BluetoothService service) {
        super(service);
    }

    @Override
    public void close() {
        // A blocking read in forwardData fails once its stream is closed, and forwardData treats
        // that as end of stream and tears the link down.
        closeInStream();
    }

    /**
     * Saves the mode with commit, which writes synchronously; nothing is saved when there is no
     * service.
     */
    private void writeConnectMode(int i) {
        if (bluetoothService != null) {
            SharedPreferences sharedPreferences = bluetoothService.getApplicationContext()
                    .getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ConnectMode", i);
            editor.commit();
        }
    }

    /**
     * Returns 0 when there is no service or no stored value, so both connection methods get tried.
     */
    private int readConnectMode() {
        int i = 0;
        if (bluetoothService != null) {
            i = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE",
                    Context.MODE_PRIVATE).getInt("ConnectMode", 0);
        }
        return i;
    }

    /**
     * Clears mBtConnected first, so the result is true only if a connect() call in this invocation
     * succeeds.
     */
    private boolean connect() throws InterruptedException {
        bluetoothService.mBtConnected = false;

        // The insecure attempt runs unless mode 2 is remembered.
        if ((mmConnectMode != 2) && !checkIdle()) {
            // first method: insecure RFCOMM socket on channel 7, created via reflection
            Method m;
            try {
                m = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket",
                        int.class);
                try {
                    mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice, 7);
                    mmBtSocketClosed = false;
                } catch (Exception e) {
                    PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Failed to create socket(1)");
                    e.printStackTrace();
                    // A creation failure forgets the remembered mode; for example, mode 1 with
                    // failing reflection becomes 0, so the secure attempt further down also runs
                    // in this same call, because that check reads the updated field.
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(0);
                    }
                    checkInterruption(e);
                }
            } catch (Exception e) {
                PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Failed to get method(1)");
                e.printStackTrace();
                if (mmConnectMode != 0) {
                    mmConnectMode = 0;
                    writeConnectMode(0);
                }
                checkInterruption(e);
            }

            if ((mmBtSocket != null) && !checkIdle()) {
                PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Trying to connect(1)");
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    // remember the working connection method
                    if (mmConnectMode == 0) {
                        mmConnectMode = 1;
                        writeConnectMode(1);
                    }
                } catch (IOException e) {
                    PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Connection failed(1)");
                    // Closing the failed socket ensures the next attempt does not leave an open
                    // socket behind.
                    closeBtSocket();
                }
            }
        }

        // if bt not yet connected and not set to use first method only
        if ((mmConnectMode != 1) && !bluetoothService.mBtConnected && !checkIdle()) {
            // wait for a second before trying another connection
            sleep(1000);
            // This is skipped when mode 1 is remembered; in mode 0 it runs after the insecure
            // attempt failed, following a one-second pause.
            try {
                mmBtSocketClosed = false;
                // Creates a secure RFCOMM socket that looks up the SPP UUID on the remote device.
                mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
                PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Failed to create socket(2)");
            }

            if ((mmBtSocket != null) && !checkIdle()) {
                PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Trying to connect(2)");
                // try one more time with secure connection
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    // remember the working connection method
                    if (mmConnectMode == 0) {
                        mmConnectMode = 2;
                        writeConnectMode(2);
                    }
                } catch (IOException e) {
                    PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Connection failed(2)");
                    closeBtSocket();
                }
            }
        }

        if (bluetoothService.mBtConnected) {
            PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Connection succeeded");
        }

        // The result is the shared flag, which other code reads to tell whether a link exists.
        return bluetoothService.mBtConnected;
    }

    /**
     * Reads up to 8192 bytes at a time and hands each chunk to IpTxQueue. That queue has no
     * capacity, so put blocks until the BT to SDK queue thread takes the chunk. On end of stream,
     * a read error or interruption, it closes the streams, stops the helper threads and waits 4 s;
     * closeBtStreams clears mBtConnected, so the loop then ends and run reconnects.
     */
    @SuppressWarnings("all")
    protected void forwardData() throws InterruptedException {
        int bytes;

        byte[] buffer = new byte[8192];

        while (!checkInterruption() && bluetoothService.mBtConnected) {
            Arrays.fill(buffer, (byte) 0);

            // Defaults to -1 so that a missing input stream is handled as end of stream.
            bytes = -1;

            if (mmBtInStream != null) {
                try {
                    bytes = mmBtInStream.read(buffer);
                } catch (IOException e) {
                    PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: read IOException (stream closed)");
                    bytes = -1;
                }
            }

            if ((bytes == -1) || checkInterruption()) {
                PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: read returns -1 (end stream)");
                // disconnect bt device
                closeBtStreams();
                manageDisconnectedSocket();
                checkIdle();

                // Pause before run tries to reconnect.
                sleep(4000);
            } else {
                if (bytes > 0) {
                    byte[] dataOut;
                    // Copies only the bytes read into a new array, so the buffer can be reused
                    // while the consumer holds the copy; a read of 5 bytes yields a 5-byte array.
                    dataOut = Arrays.copyOf(buffer, bytes);
                    // place data received from the BT device in the tx queue
                    IpTxQueue.put(dataOut);
                }
            }
        }
    }

    /**
     * Runs until checkIdle() reports true, the adapter is disabled or an InterruptedException
     * escapes from a sleep, the latch wait or a queue put; the finally block always closes the
     * link and stops the helpers.
     */
    public void run() {
        // Sets the backoff after failed connects, 2^retryCount seconds.
        int retryCount = 0;

        PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Started");
        try {
            // Discovery is stopped before connecting because an ongoing scan slows down RFCOMM
            // connections.
            bluetoothService.mBtAdapter.cancelDiscovery();
            checkIdle();

            /* Restore the last successful connection method. */
            mmConnectMode = readConnectMode();

            // continue while bluetooth is enabled (as long as not interrupted)
            // and being connected to devices
            connecting:
            while (!checkIdle() && bluetoothService.mBtAdapter.isEnabled()) {
                // get mac address of remote terminal
                do {
                    // (re-)get address in case it has changed
                    bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                    // With no configured address it polls once per second; if checkIdle() reports
                    // true it leaves the outer loop through the labeled break and goes straight to
                    // the finally block.
                    if (bluetoothService.mBtRemoteAddress == null) {
                        if (!checkIdle()) {
                            PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: No terminal configured!");
                            sleep(1000);
                        } else {
                            break connecting;
                        }
                    }
                } while (bluetoothService.mBtRemoteAddress == null);

                // The address is read again on every pass so that a changed terminal is picked up.
                mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

                // retry to connect upon failure
                if (!connect() && !checkIdle()) {
                    // Worked delays: retryCount 0 gives 2^0 = 1000 ms, then 2 s, 4 s and 8 s; the
                    // count stops at 3, so later failures keep waiting 8 s.
                    sleep(1000 * ((int) Math.round(Math.pow(2.0, (double) retryCount))));
                    if (retryCount < 3) {
                        retryCount++;
                    }
                    continue;
                }
                // get the input and output streams for use by other threads
                try {
                    // The streams are fetched before the helper threads start so that write has an
                    // output stream as soon as SDK data arrives.
                    mmBtInStream = mmBtSocket.getInputStream();
                    mmBtOutStream = mmBtSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Blocks until the three helper threads have started, then forwardData blocks
                // until the link drops.
                manageConnectedSocket();
                forwardData();
                // After a session that connected, the next failure waits only 1 s again.
                retryCount = 0;
            }
        } catch (InterruptedException e) {
            PclLog.i("PCLSERVICELIB_2.16.01", Log.getStackTraceString(e));
        } finally {
            // Runs on every exit path, including the labeled break and an interrupt.
            closeBtStreams();
            manageDisconnectedSocket();
        }
        PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: Ended");
    }

    /* USED IN MULTITHREADED ENVIRONMENT !! */
    public void write(byte[] buffer) throws InterruptedException {
        // Writes hold the same lock as the close methods, so a write never overlaps closing or
        // clearing mmBtOutStream; data is dropped when there is no stream, and write errors are
        // logged but not rethrown, so the caller is not told.
        synchronized (mBtSocketLock) {

            if ((mmBtOutStream == null) || checkInterruption()) {
                return;
            }

            try {
                mmBtOutStream.write(buffer);
            } catch (IOException e) {
                PclLog.d("PCLSERVICELIB_2.16.01", "BtThread: write IOException (stream closed)");
            }
        }
    }

    void cancel() {
        // The streams are closed to unblock a pending read, and interrupt then wakes any sleep,
        // latch wait or blocked queue put.
        super.cancel();
        closeBtStreams();
        interrupt();
    }

    /**
     * Closes the input stream, then the output stream (clearing its reference), then the socket,
     * and only then clears mBtConnected, which ends the forwardData loop.
     */
    private void closeBtStreams() {
        closeInStream();

        synchronized (mBtSocketLock) {
            if (mmBtOutStream != null) {
                try {
                    mmBtOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmBtOutStream = null;
            }
        }

        closeBtSocket();
        bluetoothService.mBtConnected = false;
    }

    public void closeInStream() {
        synchronized (mBtSocketLock) {
            if (mmBtInStream != null) {
                try {
                    mmBtInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On API level 17 and above it first releases the socket internals through reflection, then
     * always calls close; failures in either step are logged and not thrown.
     */
    private static void cleanClose(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 17) {  // Build.VERSION_CODES.JELLY_BEAN_MR1
            try {
                cleanCloseFix(socket);
            } catch (Exception e) {
                checkInterruption(e);
                PclLog.e("PCLSERVICELIB_2.16.01", "Exception during BluetoothSocket close bug fix: " + e.toString());
            }
        }
        try {
            /* try to close socket anyway even if bug fix failed */
            socket.close();
        } catch (Exception e) {
            checkInterruption(e);
            PclLog.e("PCLSERVICELIB_2.16.01", "Exception during BluetoothSocket close: " + e.toString());
        }
    }

    /**
     * Under the socket's monitor, it reads the private mSocket field through reflection and shuts
     * down and closes that LocalSocket in both directions before clearing the field. IOExceptions
     * from those calls reach cleanClose, which logs them and still closes the socket.
     */
    private static void cleanCloseFix(BluetoothSocket socket) throws IOException {
        synchronized (socket) {
            Field mSocketField = null, mPfdField = null;
            LocalSocket localSocket = null;

            // Shut down and release the BluetoothSocket internals via reflection.
            try {
                mSocketField = socket.getClass().getDeclaredField("mSocket");
                mSocketField.setAccessible(true);
                localSocket = (LocalSocket) mSocketField.get(socket);
            } catch (Exception e) {
                checkInterruption(e);
                PclLog.e("PCLSERVICELIB_2.16.01", "Exception getting mSocket in cleanCloseFix(): " + e.toString());
            }

            // If the field lookup failed, localSocket stays null and this release is skipped.
            if (localSocket != null) {
                localSocket.shutdownInput();
                localSocket.shutdownOutput();
                localSocket.close();
                try {
                    // release the local socket to GC
                    mSocketField.set(socket, null);
                } catch (Exception e) {
                    checkInterruption(e);
                    PclLog.e("PCLSERVICELIB_2.16.01", "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
                }
            }

            ParcelFileDescriptor pfd = null;
            try {
                mPfdField = socket.getClass().getDeclaredField("");
                mPfdField.setAccessible(true);
                pfd = (ParcelFileDescriptor) mPfdField.get(socket);
            } catch (Exception e) {
                checkInterruption(e);
                PclLog.e("PCLSERVICELIB_2.16.01", "Exception getting mPfd in cleanCloseFix(): " + e.toString());
            }

            if (pfd != null) {
                pfd.close();
                try {
                    // release the local file pointer to GC
                    mPfdField.set(socket, null);
                } catch (Exception e) {
                    checkInterruption(e);
                    PclLog.e("PCLSERVICELIB_2.16.01", "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
                }
            }
        }
    }

    // restore the interrupt flag if the exception was an interruption
    static void checkInterruption(Exception e) {
        // Any other exception type, including reflection wrappers, leaves the flag as it is.
        if (e instanceof InterruptedException && !currentThread().isInterrupted()) {
            currentThread().interrupt();
        }
    }

    /**
     * The closed flag stops the same socket from being closed twice; the mmBtSocket reference is
     * kept and reused by later null checks.
     */
    private void closeBtSocket() {
        synchronized (mBtSocketLock) {
            if (mmBtSocket != null) {
                if (!mmBtSocketClosed) {
                    cleanClose(mmBtSocket);
                    mmBtSocketClosed = true;
                }
            }
        }
    }

}
