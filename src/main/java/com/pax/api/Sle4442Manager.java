/*
 * Provides SLE4442 card operations through a lazily created singleton that forwards each request
 * to OsPaxApi while holding mRpcClient.mLock. Nonzero native results are thrown as
 * Sle4442Exception with that code, and an UnsatisfiedLinkError becomes NO_SUPPORT_ERROR. An
 * IOException becomes CONN_ERROR directly, except in open and close, which build the exception
 * from the I/O message. Writes to main memory copy exactly len bytes of the caller's data into a
 * fresh array before the call, and reads return fixed or requested-size arrays filled by the
 * native side.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/*************************
 * Sle4442 apis
 **************************/
public class Sle4442Manager {
	private static final String TAG = "Sle4442Manager";

	private RpcClient mRpcClient;

	private static Sle4442Manager uniqueInstance = null;

	/**
	 * Failure to reach the RPC client is reported as CONN_ERROR and leaves no instance cached.
	 */
	private Sle4442Manager() throws Sle4442Exception {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
		}
		RpcClient.synManagersStatus(this, true);
	}

	/**
	 * Returns the cached instance once one has been built.
	 */
	public static Sle4442Manager getInstance() throws Sle4442Exception {
		if (uniqueInstance == null) {
			uniqueInstance = new Sle4442Manager();
		}
		return uniqueInstance;
	}

	public void Sle4442Open(final int slotno) throws Sle4442Exception {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442Open(slotno);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				// Here the I/O message is classified by the text constructor, so it may become
				// NO_SUPPORT_ERROR rather than always CONN_ERROR as in the other methods.
				throw new Sle4442Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}

		}
	}
	
	public void Sle4442Close(final int slotno) throws Sle4442Exception {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442Close(slotno);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public byte[] Sle4442Reset(final int slotno) throws Sle4442Exception {
		// The native reset fills a 33-byte buffer, but only its first 4 bytes are copied out and
		// returned.
		byte[] tmpBuf = new byte[33];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442Reset(slotno, tmpBuf);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
				byte[] outbuf = new byte[4];
				System.arraycopy(tmpBuf, 0, outbuf, 0, 4);
				return outbuf;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public byte[] Sle4442ReadMMem(final int slotno, final int addr,
			int len) throws Sle4442Exception {
		// A negative address or non-positive length is rejected before any buffer is allocated.
		if(addr < 0 || len <= 0)
		{
			throw new Sle4442Exception(Sle4442Exception.ERR_INVALID_ARGUMENT);
		}
		// The result array is exactly len bytes, filled in place by the native read.
		byte[] outbuf = new byte[len];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442ReadMMem(slotno, addr, len, outbuf);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
				return outbuf;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}

	}

	public void Sle4442WriteMMem(final int slotno, final int addr,
			int len, final byte[] data) throws Sle4442Exception {
		byte[] databuf = null;
		// Requires a non-negative address, a positive len, and data at least len bytes long.
		if(addr < 0 || len <= 0 || null == data || data.length == 0 || data.length < len)
		{
			throw new Sle4442Exception(Sle4442Exception.ERR_INVALID_ARGUMENT);
		}
		
		// Passing a len-byte copy means extra caller bytes never reach the native call: 10 bytes
		// of data with len 4 sends only the first 4.
		databuf = new byte[len];
		System.arraycopy(data, 0, databuf, 0, len);
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442WriteMMem(slotno, addr, len, databuf);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}
	
	public byte[] Sle4442ReadProMMem(final int slotno) throws Sle4442Exception {
		// Fixed four-byte result filled by the native read.
		byte[] tmpBuf = new byte[4];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442ReadProMMem(slotno, tmpBuf);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
				return tmpBuf;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}
	
	public void Sle4442WriteProMMem(final int slotno, final int addr,
			int len, final byte[] data) throws Sle4442Exception {
		byte[] databuf = null;
		// Data is checked before addr and len; with len 0 and non-empty data this check passes and
		// the next one rejects it, both with ERR_INVALID_ARGUMENT.
		if(null == data || data.length <= 0 || data.length < len)
		{
			throw new Sle4442Exception(Sle4442Exception.ERR_INVALID_ARGUMENT);
		}
		
		if(addr < 0 || len <= 0)
		{
			throw new Sle4442Exception(Sle4442Exception.ERR_INVALID_ARGUMENT);
		}
		// Same trim-to-len copy as Sle4442WriteMMem.
		databuf = new byte[len];
		System.arraycopy(data, 0, databuf, 0, len);
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4442WriteProMMem(slotno, addr, len, databuf);
				if (ret != 0) {
					throw new Sle4442Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}
	
	public void Sle4442VerifySc(final int slotno, final byte[] data)
			throws Sle4442Exception {
		// The value passed must be exactly three bytes.
		if(null == data || data.length != 3)
		{
			throw new Sle4442Exception(Sle4442Exception.ERR_INVALID_ARGUMENT);
		}
		
		synchronized (mRpcClient.mLock) {
			try {
				int result = OsPaxApi.Sle4442VerifySc(slotno, data);
				if (result != 0) {
					throw new Sle4442Exception(result);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void Sle4442UpdateSc(final int slotno, final byte[] data)
			throws Sle4442Exception {
		// Same three-byte requirement as Sle4442VerifySc; the array is passed without copying.
		if(null == data || data.length != 3)
		{
			throw new Sle4442Exception(Sle4442Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				int result = OsPaxApi.Sle4442UpdateSc(slotno, data);
				if (result != 0) {
					throw new Sle4442Exception(result);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4442Exception(Sle4442Exception.CONN_ERROR);
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4442Exception(Sle4442Exception.NO_SUPPORT_ERROR);
			}
		}
	}
}
