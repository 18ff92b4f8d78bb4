package com.norsarel.platform;

import android.util.Log;

import com.norsarel.platform.internal.CancelableFileReader;

import java.io.File;
import java.io.IOException;

/**
 * Magnetic Stripe Reader abstract class.  This class creates a worker thread which manages all
 * reading operations and provides a callback to the implementing class for MSR swipe and connection
 * status events.
 */
public abstract class MSR {
    // MSR index constants
    public static final int MSRINDEX_PRIMARY = 0;
    public static final int MSRINDEX_CUSTOMER_DISPLAY = 1;

    // indicates if the native library was successfully loaded
    private static boolean mLibraryLoaded;

    private  static final String TAG = "com.norsarel.platform.MSR";

    /**
     * Last type detected by open(); reported through getType() only while connected, so a stale
     * value after a disconnect stays hidden.
     */
    private MSRType mMsrType = MSRType.UNKNOWN;

    /**
     * Returns UNKNOWN whenever the worker thread has no open device, even if a reader was found
     * earlier.
     */
    public MSRType getType() {
        if (getConnected()) {
            return mMsrType;
        }
        else {
            return MSRType.UNKNOWN;
        }
    }

    /**
     * Fixed for the object's lifetime; only MSRINDEX_PRIMARY or MSRINDEX_CUSTOMER_DISPLAY get past
     * the constructor.
     */
    private int mDeviceIndex;
    private boolean mConnected;
    public boolean getConnected() {
        return mConnected;
    }

    // flag to indicate that the worker thread should exit
    private boolean mStopThread;

    // implementation of a worker thread used to manage all MSR read operations
    private MSRThread mMsrThread;
    /**
     * Guarded by mFileReaderLock; null whenever no device is open. The worker sets it in open()
     * and clears it in close(), and stop() reads it to cancel a blocked read.
     */
    private CancelableFileReader mFileReader;
    private final Object mFileReaderLock;

    /**
     * MSR constructor.  Creates and starts the worker thread.
     * @param deviceIndex integer identifying which connected msr to target, can either be
     *                    MSRINDEX_PRIMARY or MSRINDEX_CUSTOMER_DISPLAY
     */
    public MSR(int deviceIndex) {
        // ensure the library was properly loaded prior to performing any native operations
        if (!mLibraryLoaded) {
            // The static block records load failure instead of throwing, so the error surfaces
            // here on first construction.
            throw new ExceptionInInitializerError("Failed to load native library (libncr_native_platform_interface.so)");
        }

        // validate the device index passed in
        if (deviceIndex != MSRINDEX_PRIMARY && deviceIndex != MSRINDEX_CUSTOMER_DISPLAY) {
            // Any other index would make GetUsbLocationAnchorString return null, and the thread
            // would retry forever without connecting.
            throw new ExceptionInInitializerError("Invalid index parameter");
        }

        mDeviceIndex = deviceIndex;

        mConnected = false;
        mStopThread = false;
        mMsrThread = new MSRThread();
        mFileReader = null;
        mFileReaderLock = new Object();

        // The thread starts before the subclass constructor body runs, so onConnectChange and
        // onSwipe may fire on a partly built subclass.
        mMsrThread.setName(TAG);
        mMsrThread.start();
    }

    /**
     * Forces the worker thread to exit.  This method handles the case that the thread is blocked
     * in a native file read operation.
     */
    public void stop()
    {
        // 40 rounds of join(50) bound the wait at about 2 seconds before stop() gives up and
        // returns with the thread possibly still alive.
        int retryCount = 40; // retry 40 times
        Log.i(TAG, String.format("MSR(%d) read thread stop requested...", mDeviceIndex));

        // Set first so that a read which returns after cancelRead ends the loop instead of
        // starting another read.
        mStopThread = true;
        int retries = retryCount;
        long tsStart = System.currentTimeMillis();
        while(retries > 0) {
            synchronized (mFileReaderLock) {
                // synchronized to prevent cancelling a file read that's completed and
                // is currently invoking the onSwipe() callback, could mess up the callback
                try {
                    // Null while the device is closed or between reconnect attempts; the interrupt
                    // below still wakes the 1 second sleep in run().
                    if (mFileReader != null) {
                        mFileReader.cancelRead();
                    }
                } catch (PlatformException e) {
                    Log.i(TAG, String.format("MSR(%d) Failed to cancel pending read, %s", mDeviceIndex, e.getMessage()));
                }
            }
            // if we are waiting on a file read (native code) we need to interrupt it
            mMsrThread.interrupt();

            try {
                // If the read returned but the thread is still inside onSwipe or onConnectChange,
                // this round fails and the cancel is sent again next time.
                mMsrThread.join(50); // give thread some time to respond to cancel read
                if (!mMsrThread.isAlive()) {
                    // successfully stopped within the window of time
                    Log.i(TAG, String.format("MSR(%d) read thread stopped after %dms", mDeviceIndex, System.currentTimeMillis() - tsStart));
                    return;
                }
            } catch (InterruptedException e) {
                // log the exception, if the thread still hasn't stopped after 2 seconds it chances
                // are pretty good that something went terribly wrong
                Log.d(TAG, "stop:exception", e);
                // The caller's interrupt ends the wait at once; the worker may still be running.
                return;
            }

            --retries;
        }
    }


    /**
     * Callback which is called by the worker thread when a swipe occurs.  This should be used
     * to parse the track data from a swipe event.
     * @param data - track data from the MSR
     */
    protected abstract void onSwipe(MSRTrackData data);
    /**
     * Called on the worker thread with true after each successful open and false after each close,
     * so it alternates true, false, true, and so on across reconnects.
     */
    protected abstract void onConnectChange(Boolean connected);

    /**
     * Runs on the worker thread; MSRTrackData parses during construction, so onSwipe gets a fully
     * decoded object.
     */
    protected void parseMSRData(byte []rawData) {
        onSwipe(new MSRTrackData(mMsrType, rawData));
    }


    class MSRThread extends Thread {
        /**
         * Each read is copied out at its exact size, so one swipe record must fit in 1024 bytes;
         * the MAGTEK1 record of 887 bytes does.
         */
        private final int READ_BUFF_SIZE = 1024; // 1k read buffer
        private void close() {
            synchronized (mFileReaderLock) {
                if (mFileReader == null) {
                    // close() is called only after a successful open(), so a null reader here
                    // means that ordering was broken.
                    throw new IllegalStateException("file reader null when attempting to close");
                }
                if (mFileReader.isOpen() && !mFileReader.close()) {
                    Log.e(TAG, String.format("MSR(%d) Close operation failed", mDeviceIndex));
                }
                // Cleared under the lock so stop() can never cancel a reader that is already
                // closed.
                mFileReader = null;
            }
        }

        /**
         * Returns false on any detection or open failure; run() then sleeps and retries, so an
         * unplugged reader is picked up again later.
         */
        private boolean open() {
            // assume no msr device
            mMsrType = MSRType.UNKNOWN;

            MSRHidDeviceInfo deviceInfo;
            try {
                deviceInfo = new MSRHidDeviceInfo(mDeviceIndex);
            } catch (PlatformException e) {
                return false;
            }

            // update type based on what we detected
            mMsrType = deviceInfo.mType;
            synchronized (mFileReaderLock) {
                try {
                    CancelableFileReader reader = new CancelableFileReader();
                    reader.open(deviceInfo.mDevicePath);
                    // Assigned only after open succeeds, so stop() never sees a half opened
                    // reader.
                    mFileReader = reader;
                } catch (PlatformException e) {
                    return false;
                }
            }
            return true;
        }

        private void loopRead() {
            byte[] buff = new byte[READ_BUFF_SIZE];

            // loop and read
            do {
                int readSize;
                try {
                    readSize = mFileReader.read(buff);
                } catch (PlatformException e) {
                    Log.i(TAG, String.format("MSR(%d) File read failed with [%s]", mDeviceIndex, e.getMessage()));
                    return;
                }

                Log.v(TAG, String.format("MSR(%d) swipe read", mDeviceIndex));
                // A read that ends because of a cancel or interrupt is dropped, not passed on as a
                // swipe.
                if (readSize > 0 && !isInterrupted()) {
                    byte[] data = new byte[readSize];
                    System.arraycopy(buff, 0, data, 0, readSize);

                    // given the read data, parse it
                    parseMSRData(data);
                }
            } while (!isInterrupted() && !mStopThread);
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing; it is kept only for form.
            super.run();
            Log.i(TAG, String.format("MSR(%d) read thread starting...", mDeviceIndex));

            // attempt to open the device continuously until we are informed to stop
            while (true) {
                // try and open
                mConnected = open();
                if (mConnected) {
                    // successful open, update the mConnected flag and callback
                    Log.i(TAG, String.format("MSR(%d) connected", mDeviceIndex));
                    onConnectChange(mConnected);
                    // loop and read until error
                    loopRead();
                    // Always paired with a successful open(), which close() needs in order to find
                    // a non null reader.
                    close();
                    mConnected = false;
                    Log.i(TAG, String.format("MSR(%d) disconnected", mDeviceIndex));
                    onConnectChange(mConnected);
                }

                // interrupted via stop method?
                if (isInterrupted() || mStopThread) {
                    // end of thread
                    break;
                }

                try {
                    // Sets the polling rate for reconnects; stop() interrupts this sleep through
                    // the catch below.
                    Thread.sleep(1000); // wait 1 seconds then try open again.
                } catch (InterruptedException e) {
                    break;
                }
            }
            Log.i(TAG, String.format("MSR(%d) read thread stopping...", mDeviceIndex));
        }

    }

    private class MSRHidDeviceInfo {
        /**
         * These sysfs USB port strings fix which physical port is used for each terminal model and
         * index; a reader plugged into another port is never found.
         */
        private final String MSR_7744_MAIN_TERMINAL_USB_LOCATION = "2-1.4.2:1.0";
        private final String MSR_7744_CUSTOMER_USB_LOCATION = "2-1.4.1.2:1.0";
        private final String MSR_7745_MAIN_TERMINAL_USB_LOCATION = "1-5.5:1.0";
        private final String MSR_7701_MAIN_TERMINAL_USB_LOCATION = "1-3.7:1.0";
        private final String MSR_7746_MAIN_TERMINAL_USB_LOCATION = "1-5.3:1.0";
        private final String HID_RAW_PATH = "/sys/class/hidraw";

        // This array also defines the VID/PID search order, so we detect the IDTECH VID/PID first
        private final String[] VID_PID_TABLE = {"0ACD:2010", "0801:0011", "0801:0002"};  // {"IDTECH VID:PID", "MAGTEK VID:PID", "MAGTEK VID:PID" }
        private final MSRType[] MSR_TYPE_TABLE = {MSRType.IDTECH, MSRType.MAGTEK1, MSRType.MAGTEK2};

        /**
         * Returns null for any model or index not listed, for example MSRINDEX_CUSTOMER_DISPLAY on
         * every model other than NCR7744.
         */
        private String GetUsbLocationAnchorString(int index) {
            String usbLocation = null;
            if (android.os.Build.MODEL.equals("NCR7744")) {
                switch (index) {
                    case MSRINDEX_PRIMARY:
                        usbLocation = MSR_7744_MAIN_TERMINAL_USB_LOCATION;
                        break;
                    case MSRINDEX_CUSTOMER_DISPLAY:
                        usbLocation = MSR_7744_CUSTOMER_USB_LOCATION;
                        break;
                }
            } else if (android.os.Build.MODEL.equals("NCR7745") ||
                       android.os.Build.MODEL.equals("NCR7761")) {
                switch (index) {
                    case MSRINDEX_PRIMARY:
                        usbLocation = MSR_7745_MAIN_TERMINAL_USB_LOCATION;
                        break;
                }
            } else if (android.os.Build.MODEL.equals("NCR7701")) {
                switch (index) {
                    case MSRINDEX_PRIMARY:
                        usbLocation = MSR_7701_MAIN_TERMINAL_USB_LOCATION;
                        break;
                }
            } else if (android.os.Build.MODEL.equals("NCR7746")) {
                switch (index) {
                    case MSRINDEX_PRIMARY:
                        usbLocation = MSR_7746_MAIN_TERMINAL_USB_LOCATION;
                        break;
                }
            }
            return usbLocation;
        }

        public MSRType mType;
        public String mDevicePath;
        public MSRHidDeviceInfo(int deviceIndex) throws PlatformException {

            String usbLocationAnchorStr = GetUsbLocationAnchorString(deviceIndex);
            if (usbLocationAnchorStr == null) {
                throw new PlatformException("unsupported msr configuration");
            }

            // listFiles returns null when the directory is missing or unreadable; an empty array
            // falls through to "msr device not found".
            File[] deviceList = new File(HID_RAW_PATH).listFiles();
            if (deviceList == null)  {
                throw new PlatformException("no hid devices found");
            }

            for(File f : deviceList) {
                try {
                    // The canonical path follows the hidraw symlink into the USB device tree, and
                    // that is where the port and VID:PID text appear.
                    String canonicalPath = f.getCanonicalPath();
                    // if the path contains the known usb location
                    if (canonicalPath.contains(usbLocationAnchorStr)) {
                        for (int i=0; i<VID_PID_TABLE.length; ++i) {
                            String key = VID_PID_TABLE[i];
                            if (canonicalPath.contains(key)) {
                                this.mType = MSR_TYPE_TABLE[i];
                                // Assumes the hidraw node under /dev has the same name as the
                                // sysfs entry.
                                this.mDevicePath = String.format("/dev/%s", f.getName());
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    // An entry whose path cannot be resolved is skipped so the rest can still be
                    // searched.
                    continue;
                }
            }
            throw new PlatformException("msr device not found");
        } // end constructor

    } // end class MSRHidDeviceInfo



    public enum MSRType {
        UNKNOWN,
        IDTECH,
        MAGTEK1,
        MAGTEK2,
    }

    // static initialization of native library
    static {
        try {
            System.loadLibrary("ncr_native_platform_interface");
            mLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Logs under the literal tag "TAG" rather than the class TAG constant.
            Log.e("TAG", String.format("Failed to load native library, %s", e.getMessage()));
            mLibraryLoaded = false;
        }
    }

}
