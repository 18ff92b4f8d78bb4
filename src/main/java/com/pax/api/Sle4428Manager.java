/*
 * Exposes SLE4428 card operations as a lazily created singleton whose methods each forward to one
 * OsPaxApi call. Every call runs while holding mRpcClient.mLock, so it is serialized with any
 * other code locking that monitor. Every call translates results the same way: a nonzero return
 * becomes Sle4428Exception carrying that code, an IOException becomes the text-based exception
 * (connection or not-supported), and an UnsatisfiedLinkError becomes NO_SUPPORT_ERROR. Read
 * methods allocate their own output arrays, let the native call fill them, and return them or part
 * of them. Argument checks run before the lock and reject bad input with code 98.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/***********************************************
	Sle4428 apis
*************************************************/
public class Sle4428Manager {
	private static final String TAG = "Sle4428Manager";

	/**
	 * Shared RPC client; its mLock is the monitor every card call in this class synchronizes on.
	 */
	private RpcClient mRpcClient;

	private static Sle4428Manager uniqueInstance = null;

	/**
	 * @see Sle4428Exception
	 */
	private Sle4428Manager() throws Sle4428Exception {
		// A PosSideException from obtaining the client is printed and reported as CONN_ERROR, so a
		// failed construction leaves uniqueInstance null and the next getInstance tries again.
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new Sle4428Exception(Sle4428Exception.CONN_ERROR);
		}
		// Reached only once the client is held; hands this manager and true to
		// RpcClient.synManagersStatus.
		RpcClient.synManagersStatus(this, true);
	}

	/**
	 * @see Sle4428Exception
	 */
	public static Sle4428Manager getInstance() throws Sle4428Exception {
		// Created on the first successful call and returned unchanged afterwards.
		if (uniqueInstance == null) {
			uniqueInstance = new Sle4428Manager();
		}
		return uniqueInstance;
	}


	public void Sle4428Open(byte SlotNum) throws Sle4428Exception {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4428Open(SlotNum);
				if (ret != 0) {
					throw new Sle4428Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4428Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void Sle4428Close(byte SlotNum) throws Sle4428Exception {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4428Close(SlotNum);
				if (ret != 0) {
					throw new Sle4428Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4428Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public byte[] Sle4428Reset(byte SlotNum) throws Sle4428Exception {
		// Four-byte buffer that the native call fills and that is returned as is on success.
		byte[] Atr = new byte[4];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4428Reset(SlotNum, Atr);
				if (ret != 0) {
					throw new Sle4428Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4428Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
			return Atr;
		}
	}

	public byte[] Sle4428IccInit(byte SlotNum) throws Sle4428Exception {
		// Same four-byte buffer contract as Sle4428Reset, filled by a different native call.
		byte[] Atr = new byte[4];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4428IccInit(SlotNum, Atr);
				if (ret != 0) {
					throw new Sle4428Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4428Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
			return Atr;
		}
	}


	public byte[] Sle4428ReadWithoutPB(byte SlotNum, short StartAddr, short Len)
			throws Sle4428Exception {
		// Rejects a negative start address or a zero or negative length with code 98 before taking
		// the lock.
		if(StartAddr < 0 ||  Len <=0)
		{
			throw new Sle4428Exception(98);
		}
		// Buf is twice the requested length for the native call, but only its first Len bytes are
		// copied out: Len 3 gives a 6-byte Buf and a 3-byte result.
		byte[] Buf = new byte[Len * 2];
		byte[] retData = new byte[Len];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4428ReadWithoutPB(SlotNum, StartAddr, Len, Buf);
				if (ret != 0) {
					throw new Sle4428Exception(ret);
				}
				System.arraycopy(Buf,0,retData,0,Len);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4428Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
			return retData;
		}
	}

	public byte[] Sle4428ReadWithPB(byte SlotNum, short StartAddr, short Len)
			throws Sle4428Exception {
		if(StartAddr < 0 ||  Len <=0)
		{
			throw new Sle4428Exception(Sle4428Exception.ERR_INVALID_ARGUMENT);
		}
		// Unlike the read without PB, the whole doubled buffer is returned, so Len 3 yields 6
		// bytes.
		byte[] Buf = new byte[Len * 2];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.Sle4428ReadWithPB(SlotNum, StartAddr, Len, Buf);
				if (ret != 0) {
					throw new Sle4428Exception(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new Sle4428Exception(e.getMessage());
			}
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
			return Buf;
		}
	}

	public byte Sle4428ReadPinCounter(byte SlotNum) throws Sle4428Exception {
		// One-byte out parameter; the counter is returned as its single element.
		byte[] PinData = new byte[1];
		synchronized (mRpcClient.mLock) {
		    try {
			int ret = OsPaxApi.Sle4428ReadPinCounter(SlotNum,
					PinData);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		    return PinData[0];
		}
	}

	public void Sle4428EditPinCounter(byte SlotNum, byte PinCount)
			throws Sle4428Exception {
		synchronized (mRpcClient.mLock) {
		    try {
			// PinCount is passed straight through without a range check.
			int ret = OsPaxApi.Sle4428EditPinCounter(SlotNum, PinCount);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void Sle4428VerifyPin(byte SlotNum, byte[] PinBuf)
			throws Sle4428Exception {
		// The PIN must be exactly two bytes; null or any other length fails with code 98.
		if(PinBuf == null || PinBuf.length != 2) 
		{
			throw new Sle4428Exception(98);
		}
		synchronized (mRpcClient.mLock) {
		    try {
			int ret = OsPaxApi.Sle4428VerifyPin(SlotNum, PinBuf);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void Sle4428EditPin(byte SlotNum, byte[] NewPin) throws Sle4428Exception {
		// Same two-byte rule as Sle4428VerifyPin.
		if(NewPin == null || NewPin.length != 2) 
		{
			throw new Sle4428Exception(98);
		}
		synchronized (mRpcClient.mLock) {
		    try {
			int ret = OsPaxApi.Sle4428EditPin(SlotNum, NewPin);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}
	
	
	public void Sle4428WriteWithoutPB(byte SlotNum, short StartAddr,
			short Len, byte[] DataBuf) throws Sle4428Exception {
		if(StartAddr < 0 ||  Len <=0)
		{
			throw new Sle4428Exception(98);
		}
		// DataBuf must be non-null and hold at least Len bytes. A longer array is passed to the
		// native call whole rather than trimmed, so with Len 4 and a 10-byte array all 10 bytes
		// reach OsPaxApi alongside the length 4.
		if(null == DataBuf || DataBuf.length <=0 || DataBuf.length < Len)
		{
			throw new Sle4428Exception(98);
		}
		synchronized (mRpcClient.mLock) {
		    try {
			int ret = OsPaxApi.Sle4428WriteWithoutPB(SlotNum, StartAddr, Len,
					DataBuf);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void Sle4428WriteWithPB(byte SlotNum, short StartAddr, short Len,
			byte[] DataBuf) throws Sle4428Exception {
		// Same checks as Sle4428WriteWithoutPB: a non-negative address, a positive Len, and a data
		// array at least Len long.
		if(StartAddr < 0 ||  Len <=0)
		{
			throw new Sle4428Exception(98);
		}
		if(null == DataBuf || DataBuf.length <=0 || DataBuf.length < Len)
		{
			throw new Sle4428Exception(98);
		}
		synchronized (mRpcClient.mLock) {
		    try {
			int ret = OsPaxApi.Sle4428WriteWithPB(SlotNum, StartAddr, Len, DataBuf);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}

	public void Sle4428SetPB(byte SlotNum, short StartAddr, short Len,
			byte[] DataBuf) throws Sle4428Exception {
		if(StartAddr < 0 ||  Len <=0)
		{
			throw new Sle4428Exception(98);
		}
		// As with the writes, DataBuf may be longer than Len and is passed untrimmed.
		if(null == DataBuf || DataBuf.length <=0 || DataBuf.length < Len)
		{
			throw new Sle4428Exception(98);
		}
		synchronized (mRpcClient.mLock) {
		    try {
			int ret = OsPaxApi.Sle4428SetPB(SlotNum, StartAddr, Len,
					DataBuf);
			if (ret != 0) {
				throw new Sle4428Exception(ret);
			}
		    } catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new Sle4428Exception(e.getMessage());
		    }
			catch (UnsatisfiedLinkError e) {//do NOT remove this line!
				throw new Sle4428Exception(Sle4428Exception.NO_SUPPORT_ERROR);
			}
		}
	}
}
