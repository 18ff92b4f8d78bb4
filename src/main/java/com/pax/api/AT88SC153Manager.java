/*
 * Exposes AT88SC153 card operations through one shared instance: open and close a channel, read
 * and program EEPROM in a zone, SC and ATH checks, FS read and program, and the F2 crypto step.
 * Each method checks its arguments, then makes its OsPaxApi call while holding mRpcClient.mLock,
 * so these calls never overlap with other code that locks the same object. A nonzero return value
 * is thrown as AT88SC153Exception with that code. An IOException becomes CONN_ERROR and an
 * UnsatisfiedLinkError becomes NOT_SUPPORT_ERROR. Results come back through byte arrays that the
 * method allocates and the native call fills.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class AT88SC153Manager {

	private static final String TAG = "AT88SC153Manager";

	/**
	 * Assigned once in the constructor; its mLock object serialises every card call made by this
	 * class.
	 */
	private RpcClient mRpcClient;

    /**
     * Stays null if construction throws, so the next getInstance call tries again to reach the
     * RpcClient.
     */
    private static AT88SC153Manager uniqueInstance = null;

	/**
	 * Disallow creating instance directly.
	 */
	private AT88SC153Manager() throws AT88SC153Exception {

        // A PosSideException from RpcClient becomes CONN_ERROR, which aborts construction before
        // any instance exists.
        try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
		}
        RpcClient.synManagersStatus(this, true);
    }

    public static AT88SC153Manager getInstance() throws AT88SC153Exception {

        if (uniqueInstance == null) {
            uniqueInstance = new AT88SC153Manager();
        }
        return uniqueInstance;
    }

	public byte[] openAT88SC153(byte channelNum) throws AT88SC153Exception
	{
		// The open call writes the ATR into this fixed 4-byte buffer, which is returned only when
		// the result is 0.
		byte[] atr = new byte[4];

		synchronized (mRpcClient.mLock) {
			try {
				// Zero means success, and every other value, including positive ones, becomes the
				// exception code.
				int retVal = OsPaxApi.OpenAT88SC153(channelNum, atr);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				// UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own
				// catch; it shows that the native function is not available on this device.
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
			return atr;
		}
	}

	public void closeAT88SC153(byte channelNum) throws AT88SC153Exception
	{
		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.CloseAT88SC153(channelNum);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
		}
	}

	public byte[] readAT88SC153EEPROM(byte channelNum, byte zoneNum, int address, int length) throws AT88SC153Exception
	{
		// Only address and length are checked here; channel and zone numbers go to the native call
		// unchecked, and any nonzero result it returns becomes the exception code.
		if(address < 0 || length <= 0)
			throw new AT88SC153Exception(AT88SC153Exception.ERR_INVALID_ARGUMENT);
		// The array size and the length argument both equal length, so a request for 16 bytes
		// yields exactly 16 bytes.
		byte[] data = new byte[length];

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ReadAT88SC153EEPROM(channelNum, zoneNum, address, length, data);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
			return data;
		}
	}

	public void progAT88SC153EEPROM(byte channelNum, byte zoneNum, int address, byte[] data) throws AT88SC153Exception
	{
		// Null or empty data is rejected before locking, so the native call always gets at least
		// one byte.
		if(address < 0 || data == null || data.length == 0)
			throw new AT88SC153Exception(AT88SC153Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				// data.length is passed as the count, so the whole array is written starting at
				// address.
				int retVal = OsPaxApi.ProgAT88SC153EEPROM(channelNum, zoneNum, address, data.length, data);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
		}
	}

	public void verifyAT88SC153SC(byte channelNum, int zoneNum, int zoneType, byte[] secretCode) throws AT88SC153Exception
	{
		// The secret code must be exactly 3 bytes; any other length fails with
		// ERR_INVALID_ARGUMENT before the card is touched.
		if(secretCode == null || secretCode.length != 3)
			throw new AT88SC153Exception(AT88SC153Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.VerifyAT88SC153SC(channelNum, zoneNum, zoneType, secretCode);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
		}
	}

	public void initAT88SC153ATH(byte channelNum, byte[] key) throws AT88SC153Exception
	{
		// Both ATH methods require an 8-byte key.
		if(key == null || key.length != 8)
			throw new AT88SC153Exception(AT88SC153Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.InitAT88SC153ATH(channelNum, key);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
		}
	}

	public void verifyAT88SC153ATH(byte channelNum, byte[] key) throws AT88SC153Exception
	{
		if(key == null || key.length != 8)
			throw new AT88SC153Exception(AT88SC153Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.VerifyAT88SC153ATH(channelNum, key);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
		}
	}

	public byte readAT88SC153FS(byte channelNum) throws AT88SC153Exception
	{
		// A one-element array receives the FS byte from the native call, because Java has no out
		// parameter for a primitive.
		byte[] fs = new byte[1];

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ReadAT88SC153FS(channelNum, fs);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
			return fs[0];
		}
	}

	public void progAT88SC153FS(byte channelNum, byte fs) throws AT88SC153Exception
	{
		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ProgAT88SC153FS(channelNum, fs);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
		}
	}

	public QInfo cryptoF2_153(byte[] TM_Key, byte[] RN1, byte[] RN2) throws AT88SC153Exception
	{
		// All three inputs must be exactly 8 bytes, so the native call gets fixed-size blocks.
		if(TM_Key == null || TM_Key.length != 8 || RN1 == null || RN1.length != 8 || RN2 == null || RN2.length != 8)
			throw new AT88SC153Exception(AT88SC153Exception.ERR_INVALID_ARGUMENT);

		// The constructor allocates the two 8-byte output arrays that CryptoF2_153 fills in place.
		QInfo qinfo = new QInfo();

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.CryptoF2_153(TM_Key, RN1, RN2, qinfo.Q1, qinfo.Q2);
				if (retVal != 0)
					throw new AT88SC153Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC153Exception(AT88SC153Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC153Exception(AT88SC153Exception.NOT_SUPPORT_ERROR);
			}
			return qinfo;
		}
	}

	// ----------------------------------inner class-----------------------------------------------
	public class QInfo {
		public byte[] Q1 = null;
		public byte[] Q2 = null;

		/**
		 * Q1 and Q2 are each 8 bytes. Because QInfo is an inner class, code outside the manager
		 * needs a manager instance to create one.
		 */
		public QInfo() {
			Q1 = new byte[8];
			Q2 = new byte[8];
		}
	}
}
