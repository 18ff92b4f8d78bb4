/*
 * Wraps the native keypad calls of OsPaxApi behind a lazily created singleton. The constructor
 * obtains the shared RpcClient and reports this manager to it. Each query then runs its native
 * call while holding that client's mLock, so it never overlaps another holder of the same lock. A
 * native IOException becomes a KeyboardException carrying the I/O message, and an
 * UnsatisfiedLinkError becomes a KeyboardException with code 100. finalize reports the manager as
 * inactive, releases the client and clears the singleton, so a later getInstance builds a fresh
 * one.
 */
package com.pax.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * KeyboardManager use to open keyboard, control the keyboard
 * 
 * <p/>
 * Before working with the keyboard, we must create a KeyboardManager class object.
 * <dl>
 * <dt><b>Create example:</b></dt>
 * <dd>Static creation:</dd>
 * <dd>KeyboardManager mKeyboardManager = KeyboardManager.getInstance();</dd>
 * </dl>
 * 
 *
 */
@Deprecated
public class KeyboardManager {

    private static final String TAG = "KeyboardManager";
    /**
     * Created by the first getInstance call and reset to null by finalize.
     */
    private static KeyboardManager uniqueInstance;
    /**
     * Supplies the lock every key method synchronizes on; finalize sets it to null, so the key
     * methods need an instance that has not been finalized.
     */
    private RpcClient mRpcClient;

    /**
     * The digit key codes equal the character codes of '0' to '9', so a char returned by getkey
     * can be compared with them directly.
     */
    public static final int KEY0 = 0x30;
    public static final int KEY1 = 0x31;
    public static final int KEY2 = 0x32;
    public static final int KEY3 = 0x33;
    public static final int KEY4 = 0x34;
    public static final int KEY5 = 0x35;
    public static final int KEY6 = 0x36;
    public static final int KEY7 = 0x37;
    public static final int KEY8 = 0x38;
    public static final int KEY9 = 0x39;

    public static final int KEYENTER = 0x0D;// 13
    public static final int KEYCLEAR = 0x08;// 8
    public static final int KEYCANCEL = 0x1B;// 27

    public static final int KEYFN = 0x15;
    public static final int KEYALPHA = 0x07;// Alphabet
    public static final int KEYNUM = 0x23;// Numeric

    /**
     * Constructor of KeyboardManager
     * 
     * @throws KeyboardException
     */
    private KeyboardManager() throws KeyboardException {
        // If RpcClient cannot be obtained, the PosSideException is printed and replaced by
        // KeyboardException code 99, and the manager is never reported to RpcClient.
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new KeyboardException((byte) 99);
        }
        // Reports this manager to RpcClient as active; finalize later passes false for the same
        // instance.
        RpcClient.synManagersStatus(this, true);
    }

    /**
     * Get an instance of the KeyboardManager object
     * 
     * @return KeyboardManager
     * @throws KeyboardException
     */
    public static KeyboardManager getInstance() throws KeyboardException {
        // If construction throws, uniqueInstance stays null and the next call tries again.
        if (uniqueInstance == null) {
            uniqueInstance = new KeyboardManager();
        }
        return uniqueInstance;
    }

    /**
     * Detect a user key press.
     * 
     * @return true means that the user has keys to press, return to false without pressing any keys
     * @throws KeyboardException
     */
    public boolean kbhit() throws KeyboardException {
        // Does not block: it makes one native query and returns true only when the result, cast to
        // byte, is 0.
        synchronized (mRpcClient.mLock) {
            try {
                return (byte) OsPaxApi.kbhit() == 0;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new KeyboardException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new KeyboardException((byte) 100);
            }
        }
    }

    /**
     * Get the keys of the user press, waiting until a key is available
     * 
     * @return the key pressed, e.g. KEY0-KEY9, KEYCLEAR, KEYENTER, KEYCANCEL, KEYFN
     * @throws KeyboardException
     */
    public char getkey() throws KeyboardException {
        try {
            // Polls until a key arrives, taking the lock for each single query and releasing it
            // before the sleep, so other holders of mLock can run between polls.
            while (true) {
                char keyCode;
                synchronized (mRpcClient.mLock) {
                    keyCode = OsPaxApi.getkey();
                }
                // 0xFF means no key yet
                if (keyCode != '\377') {
                    return keyCode;
                }
                // With no key the loop waits 200 ms before asking again, so a press can be
                // reported up to about 200 ms late; the method returns only with a key or by
                // throwing.
                SystemClock.sleep(200);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new KeyboardException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new KeyboardException((byte) 100);
        }
    }

    /**
     * Empty the key buffer
     * 
     * @throws KeyboardException
     */
    public void kbflush() throws KeyboardException {
        synchronized (mRpcClient.mLock) {
            try {
                // Discards pending key presses, so a following getkey waits for a new press.
                OsPaxApi.kbflush();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new KeyboardException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new KeyboardException((byte) 100);
            }
        }
    }

    /**
     * This function is use to control the beep of keyboard.
     * 
     * @param cmd key voice control command
     * @throws KeyboardException
     */
    public void kbmute(byte cmd) throws KeyboardException {
        synchronized (mRpcClient.mLock) {
            try {
                // cmd goes to the native layer as given; no range check is made here.
                OsPaxApi.kbmute(cmd);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new KeyboardException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new KeyboardException((byte) 100);
            }
        }
    }

    /**
     * Called when this application is finalized. Releases the resources used by this {@code KeyboardManager} instance.
     * 
     * @throws KeyboardException
     */
    @Override
    public void finalize() throws KeyboardException {
        try {
            // Once the client has been released, this check makes any further finalize call do
            // nothing.
            if (mRpcClient != null) {
                System.out.println("KeyboardManager finalize()");
                RpcClient.synManagersStatus(this, false);
                // Order matters: the manager is reported inactive first, then the client is
                // finalized, then both fields are cleared so getInstance creates a new manager.
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            // Any failure during release, including one from super.finalize, is printed and
            // rethrown as code 99; fields that were already cleared stay cleared.
            e.printStackTrace();
            throw new KeyboardException((byte) 99);
        }
    }
}
