package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

/**
 * MagManager got card Information from Magnetic card, also could control the magnetic reading equipment
 * 
 */
public class MagManager {

    private static final String TAG = "MagManager";
    /**
     * Single shared instance. getInstance creates it lazily, and finalize clears it.
     */
    private static MagManager uniqueInstance;
    private RpcClient mRpcClient;

    /**
     * Constructor of MagManager
     * 
     * @throws MagException
     */
    private MagManager() throws MagException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new MagException((byte) 99);
        }
        RpcClient.synManagersStatus(this, true);
    }

    /**
     * Get an instance of the MagManager object
     * 
     * @return MagManager
     * @throws MagException
     */
    public static MagManager getInstance() throws MagException {
        if (uniqueInstance == null) {
            uniqueInstance = new MagManager();
        }
        return uniqueInstance;
    }

    private void magResetEx() throws MagException {
        try {
            OsPaxApi.MagReset();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw MagException.getMagException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new MagException((byte) 100);
        }
    }

    /**
     * Initialize the magnetic head ,and clear the data of the buffer.
     * 
     * @throws MagException
     */
    public void magReset() throws MagException {
        // With multi-lock support, the native call runs without the shared RPC lock. Otherwise it
        // is serialized with every other manager that uses that lock. All public mag methods
        // follow this pattern.
        if (PaxUtil.isMultiLockSupport()) {
            magResetEx();
            return;
        }
        synchronized (mRpcClient.mLock) {
            magResetEx();
        }
    }

    private int magStatusEx() throws MagException {
        try {
            return OsPaxApi.MagStatus();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw MagException.getMagException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new MagException((byte) 100);
        }
    }

    /**
     * Get the state of the magnetic card
     * 
     * @return the status reported by the magnetic card reader
     * @throws MagException
     */
    public int magStatus() throws MagException {
        if (PaxUtil.isMultiLockSupport()) {
            return magStatusEx();
        }
        synchronized (mRpcClient.mLock) {
            return magStatusEx();
        }
    }

    private void magOpenEx() throws MagException {
        try {
            OsPaxApi.MagOpen();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw MagException.getMagException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new MagException((byte) 100);
        }
    }

    /**
     * Open the device of magnetic card.
     * 
     * @throws MagException
     */
    public void magOpen() throws MagException {
        if (PaxUtil.isMultiLockSupport()) {
            magOpenEx();
            return;
        }
        synchronized (mRpcClient.mLock) {
            magOpenEx();
        }
    }

    private void magCloseEx() throws MagException {
        try {
            OsPaxApi.MagClose();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw MagException.getMagException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new MagException((byte) 100);
        }
    }

    /**
     * Close the device of mag card
     * 
     * @throws MagException
     */
    public void magClose() throws MagException {
        if (PaxUtil.isMultiLockSupport()) {
            magCloseEx();
            return;
        }
        synchronized (mRpcClient.mLock) {
            magCloseEx();
        }
    }

    private boolean magSwipedEx() throws MagException {
        try {
            // Any native result other than -1 counts as a swipe, including 0.
            return OsPaxApi.MagSwiped() != -1;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw MagException.getMagException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new MagException((byte) 100);
        }
    }

    /**
     * Make sure whether or not the magnetic card is read
     * 
     * @return true means that the magnetic card is read, return to false while the magnetic card is not read
     * @throws MagException
     */
    public boolean magSwiped() throws MagException {
        if (PaxUtil.isMultiLockSupport()) {
            return magSwipedEx();
        }
        synchronized (mRpcClient.mLock) {
            return magSwipedEx();
        }
    }

    /**
     * Get the TrackInfo of the magnetic card
     * 
     * @return A TrackInfo object contain track1 information, track2 information and track3 information.
     * @throws MagException
     */
    private TrackInfo magReadEx() throws MagException {
        // These are fixed 256-byte buffers filled by the native read. TrackInfo trims the zero
        // padding that follows each track's text.
        byte[] track1 = new byte[256];
        byte[] track2 = new byte[256];
        byte[] track3 = new byte[256];
        TrackInfo info = null;
        byte ucStatus = 0;
        try {
            // TrackInfo is built before the status check, but it is returned only when at least
            // one track flag is set.
            ucStatus = OsPaxApi.MagRead(track1, track2, track3);
            info = new TrackInfo(track1, track2, track3, ucStatus);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw MagException.getMagException(e.getMessage());
        }  catch (UnsatisfiedLinkError e) {
			throw new MagException((byte) 100);
		}
        // no track was read
        if ((ucStatus & 0x07) == 0) {
            // Only the low three bits flag tracks 1 to 3. Status 0x08 throws with code 8, while
            // 0x09 returns track 1. The status prints as signed decimal, so 0x80 gives "-128".
            String sStatus = "read card error, exception code:" + ucStatus;
            throw new MagException(ucStatus, sStatus);
        }
        return info;
    }

    public TrackInfo magRead() throws MagException {
        if (PaxUtil.isMultiLockSupport()) {
            return magReadEx();
        }
        synchronized (mRpcClient.mLock) {
            return magReadEx();
        }
    }

    /**
     * To get the version information of magnetic card.
     * 
     * @return Version information represented by {@code String}
     * 
     * @throws MagException
     */
    public String magGetVersion() throws MagException {
        // This is a 64-byte buffer. trim drops the zero padding after the version text, and new
        // String decodes with the platform default charset.
        byte[] bVersion_Tlv_Mode = new byte[64];
            try {
                // The lock choice matches the other mag calls. Only the native call sits inside
                // the lock.
                if (PaxUtil.isMultiLockSupport()) {
                    OsPaxApi.MagGetVer(bVersion_Tlv_Mode);
                } else {
                    synchronized (mRpcClient.mLock) {
                        OsPaxApi.MagGetVer(bVersion_Tlv_Mode);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw MagException.getMagException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new MagException((byte) 100);
            }

        String version = new String(bVersion_Tlv_Mode).trim();
        return version;
    }

    /**
     * Track data read from the magnetic card, with the result code of the read
     */
    public class TrackInfo {
        /**
         * This is an inner, non-static class, so constructing it needs a MagManager instance.
         * Tracks never hold null: a track whose bit is clear in resultCode is an empty string.
         */
        public String track1;
        public String track2;
        public String track3;
        public byte resultCode;

        public TrackInfo(byte[] track1, byte[] track2, byte[] track3, byte resultCode) {
            // Bit 1 flags track 1, bit 2 flags track 2, and bit 4 flags track 3. For example,
            // resultCode 0x05 keeps tracks 1 and 3 and leaves track 2 empty.
            if ((resultCode & 1) == 0) {
                this.track1 = "";
            } else {
                this.track1 = new String(track1).trim();
            }
            if ((resultCode & 2) == 0) {
                this.track2 = "";
            } else {
                this.track2 = new String(track2).trim();
            }
            if ((resultCode & 4) == 0) {
                this.track3 = "";
            } else {
                this.track3 = new String(track3).trim();
            }
            // The full status byte is kept, including any bits above the three track flags.
            this.resultCode = resultCode;
        }
    }

    /**
     * Called when this application is finalized. Releases the resources used by this {@code MagManager} instance.
     * 
     * @throws MagException
     */
    @Override
    public void finalize() throws MagException {
        try {
            // The null check makes a second finalize do nothing. Clearing uniqueInstance lets
            // getInstance build a new manager.
            if (mRpcClient != null) {
                System.out.println("MagManager finalize()");
                RpcClient.synManagersStatus(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            // Any failure during release goes through getMagException, so its text decides the
            // code.
            e.printStackTrace();
            throw MagException.getMagException(e.getMessage());
        }
    }

}
