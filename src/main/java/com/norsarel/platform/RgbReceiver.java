package com.norsarel.platform;

import android.util.Log;

import com.norsarel.platform.internal.Mp600PicCommandInterface;

/**
 * This class shall be used to reflect state of the activity read back from the PIC to the Java app
 */
public class RgbReceiver {

    /**
     * This is the log tag for the messages below.
     */
    private static final String TAG = "RgbReceiver";

    /**
     * These objects are set during registration.
     */
    private RgbInterface mRgbReceiveCallback;

    /**
     * This is null after a failed construction or after unregisterReceiveCallbacks, and both code
     * paths check for that.
     */
    private Mp600PicCommandInterface mMp600PicCommandInterface;

    public RgbReceiver() throws PlatformException {

        // create the handler using the incoming packet interface
        Mp600PicCommandInterface.RgbDataHandler handler = new Mp600PicCommandInterface.RgbDataHandler() {

            @Override
            public void handleRgbData(byte[] buffer) {
                // Data can arrive before a callback is registered; it is dropped silently until
                // one is set.
                if (mRgbReceiveCallback != null) {
                    mRgbReceiveCallback.receiveRgb(buffer);
                }
            }
        };

        // allocate new object
        mMp600PicCommandInterface = new Mp600PicCommandInterface();

        // initialize but set the object to null on failure
        try {
            // A null second argument is passed because only RGB data handling is needed.
            mMp600PicCommandInterface.initialize(handler, null);
        } catch (PlatformException e) {
            // The field is cleared before rethrowing so it never holds a half initialized
            // interface.
            mMp600PicCommandInterface = null;
            throw e;
        }
    }

    /**
     * unregister all the RGB receiving services on the system
     */
    public void unregisterReceiveCallbacks() {
        if (mMp600PicCommandInterface != null) {
            // Uninitialize runs once, and later calls do nothing because the field is cleared.
            mMp600PicCommandInterface.uninitialize();
            mMp600PicCommandInterface = null;
        }
    }

    /**
     * register library callback for capturing the RGB status
     *
     * @param callback the RGB callback interface
     */
    public void registerReceiveCallbacks(RgbInterface callback) {

        Log.d(TAG, "register call for RGB: SDK");
        // A new callback replaces the previous one, and passing null stops delivery.
        mRgbReceiveCallback = callback;
    }

    /**
     * the RGB receive interface
     */
    public interface RgbInterface {

        /**
         * the handle rgb data callback for receiving data
         *
         * @param buffer the buffer with the rgb bits reflecting the status on the pic
         */
        void receiveRgb(byte[] buffer);
    }

}
