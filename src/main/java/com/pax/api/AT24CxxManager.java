/*
 * Singleton front end to the native AT24Cxx card calls in OsPaxApi. Each operation accepts only
 * slot 0. It then makes its native call while holding the lock object shared through RpcClient, so
 * calls from other code using that lock do not interleave. A nonzero native result becomes an
 * AT24CxxException carrying that code. An IOException becomes CONN_ERROR, and an
 * UnsatisfiedLinkError becomes NOT_SUPPORT_ERROR.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 * AT24Cxx manager
 */

public class AT24CxxManager {

	private static final String TAG = "AT24CxxManager";

	/**
	 * Set by the first successful getInstance call and reused after that. If construction throws,
	 * it stays null and the next call tries again.
	 */
	private static AT24CxxManager uniqueInstance = null;

	private RpcClient mRpcClient;

	/**
	 * A failure to get the RpcClient becomes CONN_ERROR. Only on success is this manager passed to
	 * synManagersStatus with true.
	 */
	private AT24CxxManager() throws AT24CxxException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			throw new AT24CxxException(AT24CxxException.CONN_ERROR);
		}
		RpcClient.synManagersStatus(this, true);
	}

	public static AT24CxxManager getInstance() throws AT24CxxException {
		if (uniqueInstance == null) {
			uniqueInstance = new AT24CxxManager();
		}
		return uniqueInstance;
	}
	
	public void openAT24Cxx(int slot, int cardType, byte devAddr)throws AT24CxxException{
		int nResult = AT24CxxException.CONN_ERROR;
		// Any slot other than 0 fails before the lock is taken.
		if (slot != 0){
			throw new AT24CxxException(AT24CxxException.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				nResult = OsPaxApi.OpenAT24Cxx(slot, cardType, devAddr);
				// Zero means success. Any other result becomes the exception code, so 1 gives "No
				// card inserted".
				if (nResult != 0)

					throw new AT24CxxException(nResult);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT24CxxException(AT24CxxException.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT24CxxException(AT24CxxException.NOT_SUPPORT_ERROR);
			} 

		}
	}
	
	public void closeAT24Cxx(int slot)throws AT24CxxException{
		int nResult = AT24CxxException.CONN_ERROR;
		if (slot != 0){
			throw new AT24CxxException(AT24CxxException.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				nResult = OsPaxApi.CloseAT24Cxx(slot);
				if (nResult != 0)

					throw new AT24CxxException(nResult);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT24CxxException(AT24CxxException.CONN_ERROR);
			} 
			catch ( UnsatisfiedLinkError e ){
				throw new AT24CxxException(AT24CxxException.NOT_SUPPORT_ERROR);
			} 

		}
	}
	
	public byte[] readAT24Cxx(int slot, int cardType, int len)throws AT24CxxException{
		int nResult = AT24CxxException.CONN_ERROR;
		byte[] data = null;
		// Both checks run before allocation, so a zero or negative length never reaches new
		// byte[len].
		if (slot != 0 || len <= 0){
			throw new AT24CxxException(AT24CxxException.ERR_INVALID_ARGUMENT);
		}
		data = new byte[len];
		synchronized (mRpcClient.mLock) {
			try {
				nResult = OsPaxApi.ReadAT24Cxx(slot, cardType, data, len);
				if (nResult != 0)
					throw new AT24CxxException(nResult);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT24CxxException(AT24CxxException.CONN_ERROR);
			} 
			catch ( UnsatisfiedLinkError e ){
				throw new AT24CxxException(AT24CxxException.NOT_SUPPORT_ERROR);
			} 

		}
		// Returns the whole len-byte buffer as the native call filled it; no byte count is
		// reported back.
		return data;
	}
	
	public void writeAT24Cxx(int slot, int cardType, byte[] data)throws AT24CxxException{
		int nResult = AT24CxxException.CONN_ERROR;
		if (slot != 0){
			throw new AT24CxxException(AT24CxxException.ERR_INVALID_ARGUMENT);
		}
		// The full array length is sent as the write length, so empty input is rejected here.
		if (data == null || data.length == 0) {
			throw new AT24CxxException(AT24CxxException.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				nResult = OsPaxApi.WriteAT24Cxx(slot, cardType, data, data.length);
				if (nResult != 0)

					throw new AT24CxxException(nResult);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT24CxxException(AT24CxxException.CONN_ERROR);
			} 
			catch ( UnsatisfiedLinkError e ){
				throw new AT24CxxException(AT24CxxException.NOT_SUPPORT_ERROR);
			} 

		}
	}

}
