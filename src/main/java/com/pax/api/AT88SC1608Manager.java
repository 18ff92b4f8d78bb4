/*
 * Exposes AT88SC1608 card operations through one lazily created shared instance: open and close,
 * set the UZA address, read and program the UZ and CZ areas, SC and ATH checks, FS read and
 * program, and the F2 crypto step. Each method validates its inputs, then makes its OsPaxApi call
 * inside a block that locks mRpcClient.mLock, so the native calls run one at a time with any other
 * code using that lock. A nonzero return value becomes AT88SC1608Exception with the same code.
 * IOException maps to CONN_ERROR and UnsatisfiedLinkError maps to NO_SUPPORT_ERROR. Outputs are
 * arrays allocated here and filled by the native side.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class AT88SC1608Manager {

	private static final String TAG = "AT88SC1608Manager";

	/**
	 * Set only in the constructor; the methods below synchronise on its mLock.
	 */
	private RpcClient mRpcClient;

	/**
	 * Stays null after a failed construction, so a later getInstance call retries.
	 */
	private static AT88SC1608Manager uniqueInstance = null;

	/**
	 * Disallow creating instance directly.
	 */
	private AT88SC1608Manager() throws AT88SC1608Exception {

		// Failure to obtain the RpcClient is reported as CONN_ERROR, and no instance is stored.
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
		}
		RpcClient.synManagersStatus(this, true);
	}

	public static AT88SC1608Manager getInstance() throws AT88SC1608Exception {

		if (uniqueInstance == null) {
			uniqueInstance = new AT88SC1608Manager();
		}
		return uniqueInstance;
	}

	public byte[] openAT88SC1608(byte channelNum) throws AT88SC1608Exception
	{
		// The 4-byte array is filled with the ATR by the open call and returned only when the
		// result is 0.
		byte[] atr = new byte[4];

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.OpenAT88SC1608(channelNum, atr);
				// Any nonzero value, whether negative or positive, is thrown as the exception
				// code.
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				// UnsatisfiedLinkError is an Error, so it needs its own catch; it means the native
				// function is missing on this device.
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
			return atr;
		}
	}

	public void closeAT88SC1608(byte channelNum) throws AT88SC1608Exception
	{
		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.CloseAT88SC1608(channelNum);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	/**
	 * No argument check is made; the address goes to the native call as given, and any nonzero
	 * result becomes the exception code.
	 */
	public void setAT88SC1608UZA(byte channelNum, int address) throws AT88SC1608Exception
	{
		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.SetAT88SC1608UZA(channelNum, address);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public byte[] readAT88SC1608UZ(byte channelNum, int address, int length) throws AT88SC1608Exception
	{
		// Only negative addresses and nonpositive lengths are rejected here.
		if(address < 0 || length <= 0)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);
		// Unlike the AT88SC153 read, no length argument is passed, so the native call works from
		// the array size alone: a length of 32 gives a 32-byte buffer.
		byte[] data = new byte[length];

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ReadAT88SC1608UZ(channelNum, address, data);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
			return data;
		}
	}

	public void progAT88SC1608UZ(byte channelNum, int address, byte[] data) throws AT88SC1608Exception
	{
		if(address < 0 || data == null || data.length == 0)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				// The whole data array is handed over, so its size sets how many bytes are
				// programmed at address.
				int retVal = OsPaxApi.ProgAT88SC1608UZ(channelNum, address, data);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public byte[] readAT88SC1608CZ(byte channelNum, int address, int length) throws AT88SC1608Exception
	{
		if(address < 0 || length <= 0)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);
		// The CZ read follows the same rule as UZ: the array size alone tells the native call how
		// many bytes to read.
		byte[] data = new byte[length];

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ReadAT88SC1608CZ(channelNum, address, data);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
			return data;
		}
	}

	public void progAT88SC1608CZ(byte channelNum, int address, byte[] data) throws AT88SC1608Exception
	{
		if(address < 0 || data == null || data.length == 0)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ProgAT88SC1608CZ(channelNum, address, data);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void verifyAT88SC1608SC(byte channelNum, int secCodeAddr, int address, byte[] secret) throws AT88SC1608Exception
	{
		// The secret must be exactly 3 bytes; secCodeAddr and address are passed through
		// unchecked.
		if(secret == null || secret.length != 3)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.VerifyAT88SC1608SC(channelNum, secCodeAddr, address, secret);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void initAT88SC1608ATH(byte channelNum, byte[] ath) throws AT88SC1608Exception
	{
		// The ATH value must be exactly 8 bytes for both the init and the verify call.
		if(ath == null || ath.length != 8)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.InitAT88SC1608ATH(channelNum, ath);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}


	public void verifyAT88SC1608ATH(byte channelNum, byte[] ath) throws AT88SC1608Exception
	{
		if(ath == null || ath.length != 8)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.VerifyAT88SC1608ATH(channelNum, ath);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public byte readAT88SC1608FS(byte channelNum) throws AT88SC1608Exception
	{
		// A one-element array carries the FS byte back from the native call.
		byte[] fz = new byte[1];

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ReadAT88SC1608FS(channelNum, fz);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
			return fz[0];
		}
	}

	/**
	 * Takes no value to write, unlike progAT88SC153FS, so only the channel is passed.
	 */
	public void progAT88SC1608FS(byte channelNum) throws AT88SC1608Exception
	{
		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.ProgAT88SC1608FS(channelNum);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public QInfo cryptoF2(byte[] TM_Key, byte[] RN1, byte[] RN2) throws AT88SC1608Exception
	{
		// Each of the three inputs must be exactly 8 bytes, or the call fails before locking.
		if(TM_Key == null || TM_Key.length != 8 || RN1 == null || RN1.length != 8 || RN2 == null || RN2.length != 8)
			throw new AT88SC1608Exception(AT88SC1608Exception.ERR_INVALID_ARGUMENT);
		// QInfo supplies two 8-byte arrays that CryptoF2 fills in place.
		QInfo qinfo = new QInfo();

		synchronized (mRpcClient.mLock) {
			try {
				int retVal = OsPaxApi.CryptoF2(TM_Key, RN1, RN2, qinfo.Q1, qinfo.Q2);
				if (retVal != 0)
					throw new AT88SC1608Exception(retVal);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC1608Exception(AT88SC1608Exception.CONN_ERROR);
			} catch (UnsatisfiedLinkError e) {
				throw new AT88SC1608Exception(AT88SC1608Exception.NO_SUPPORT_ERROR);
			}
			return qinfo;
		}
	}

	// ----------------------------------inner class-----------------------------------------------
	public class QInfo {
		public byte[] Q1 = null;
		public byte[] Q2 = null;

		/**
		 * The Q1 and Q2 arrays are allocated at 8 bytes each, the size that CryptoF2 writes into.
		 */
		public QInfo() {
			Q1 = new byte[8];
			Q2 = new byte[8];
		}
	}
}
