package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/**
 *  AT88SC102 manager
 */

public class AT88SC102Manager {

	private static final String TAG = "AT88SC102Manager";
	
	private static AT88SC102Manager uniqueInstance = null;
	
	private RpcClient	 mRpcClient;
	
	/**
	 * On failure to get the RpcClient the stack trace is printed and CONN_ERROR is thrown.
	 * Registration happens only after the client is held.
	 */
	private AT88SC102Manager()throws AT88SC102Exception{
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
		}
		RpcClient.synManagersStatus(this, true);
	}
	
	/**
	 * Created lazily. finalize() clears uniqueInstance, so a later call builds a fresh manager and
	 * re-registers it.
	 */
	public static AT88SC102Manager getInstance()throws AT88SC102Exception{
		if(uniqueInstance == null){
			uniqueInstance = new AT88SC102Manager();
		}
		return uniqueInstance;
	}
	
	/**
	 * AT88SC102 power on 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 */
	public void AT88SC102PowerOn(int slot) throws AT88SC102Exception{
		// Slot is forwarded to the native layer as given; this class does no range check on it.
		int mState = AT88SC102Exception.CONN_ERROR;
		// Every native call holds the shared client's lock, so card operations from different
		// threads run one at a time.
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102PowerOn( slot);
				// Any nonzero status becomes the exception code; values missing from the table
				// show as their number.
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 reset 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 */
	public void AT88SC102Reset(int slot) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102Reset( slot);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}

	/**
	 * AT88SC102 power off 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 */
	public void AT88SC102PowerOff(int slot) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102PowerOff( slot);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 read string
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param addr: read start address
	 * @param len: read length
	 * @return the read string buffer
	 */
	public byte[] AT88SC102ReadString(int slot, int addr, int len) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		// Address 0 is allowed, but the length must be positive. No length argument is passed, so
		// the buffer's size is the only length the native call receives.
		if (addr < 0 || len <= 0) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		byte[] data = new byte[len];
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102ReadString( slot, addr, data);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 
		}
		return data;
	}
	
	/**
	 * AT88SC102 verify security code
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param pwd: Input password, password length 2 Byte
	 */
	public void AT88SC102VerifySC(int slot, byte[] pwd) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		// The password must be exactly 2 bytes; longer arrays are rejected, whereas the mask
		// setters below truncate.
		if (pwd == null || pwd.length != 2) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102VerifySC( slot, pwd);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			}
		}
	}
	
	/**
	 * AT88SC102 update security code
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param pwd: New password, password length 2 Byte
	 */
	public void AT88SC102UpdateSC(int slot, byte[] pwd) throws AT88SC102Exception{
		// Same 2-byte rule as verify; the new code is passed to the native call without copying.
		int mState = AT88SC102Exception.CONN_ERROR;
		if (pwd == null || pwd.length != 2) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102UpdateSC( slot, pwd);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 write IZ mask, Zone encryption authorized write / read control mask
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param mode:  the value of authorization mask, the length is 8 Bytes
	 */
	public void AT88SC102WriteIZ(int slot, byte[] mode) throws AT88SC102Exception{
		byte[] authWriMask = null;
		int mState = AT88SC102Exception.CONN_ERROR;
		// Longer arrays are accepted but only the first 8 bytes are copied and sent, e.g. a
		// 10-byte array sends bytes 0 to 7. The caller's array never reaches the native call.
		if (mode == null || mode.length < 8) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		authWriMask = new byte[8];
		System.arraycopy(mode, 0, authWriMask, 0, 8);
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteIZ( slot, authWriMask);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 write CPZ encrypted mask, Zone encryption mask
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param mode:  the value of authorization mask, the length is 8 Bytes
	 */
	public void AT88SC102WriteCPZ(int slot, byte[] mode) throws AT88SC102Exception{
		byte[] encryptMask = null;
		int mState = AT88SC102Exception.CONN_ERROR;
		// Same 8-byte copy rule as WriteIZ; any bytes after index 7 are ignored.
		if (mode == null || mode.length < 8) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		encryptMask = new byte[8];
		System.arraycopy(mode, 0, encryptMask, 0, 8);
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteCPZ( slot, encryptMask);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}

	/**
	 * AT88SC102 write EZ1M mask, Application zone reset/erase mask
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param mode:  the value of reset/erase mask, the length is 6 Bytes
	 */
	public void AT88SC102WriteEZ1(int slot, byte[] mode) throws AT88SC102Exception{
		byte[] erWriMask = null;
		int mState = AT88SC102Exception.CONN_ERROR;

		// Needs at least 6 bytes; only the first 6 are copied and sent.
		if (mode == null || mode.length < 6) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		erWriMask = new byte[6];
		System.arraycopy(mode, 0, erWriMask, 0, 6);
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteEZ1( slot, erWriMask);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 write EZ2M mask, Application zone erase/write mask
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param mode:  the value of erase/write mask, the length is 4 Bytes
	 */
	public void AT88SC102WriteEZ2(int slot, byte[] mode) throws AT88SC102Exception{
		byte[] erWriMask = null;
		int mState = AT88SC102Exception.CONN_ERROR;
		// Needs at least 4 bytes; only the first 4 are copied and sent.
		if (mode == null || mode.length < 4) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		erWriMask = new byte[4];
		System.arraycopy(mode, 0, erWriMask, 0, 4);
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteEZ2( slot, erWriMask);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 write EZ2C mask, Application zone erase initialize mask 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param mode:  the value of erase initialize, the length is 16 Bytes
	 */
	public void AT88SC102WriteEC2(int slot, byte[] mode) throws AT88SC102Exception{
		byte[] erInit = null;
		int mState = AT88SC102Exception.CONN_ERROR;
		// Needs at least 16 bytes; only the first 16 are copied and sent.
		if (mode == null || mode.length < 16) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		erInit = new byte[16];
		System.arraycopy(mode, 0, erInit, 0, 16);
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteEC2( slot, erInit);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 write MTZ mask, Zone memory hierarchy 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param mode:  zone memory hierarchy value of MTZ mask
	 */
	public void AT88SC102WriteMTZ(int slot, byte[] mode) throws AT88SC102Exception{
		byte[] mTzMask = null;
		int mState = AT88SC102Exception.CONN_ERROR;
		// Needs at least 2 bytes; only the first 2 are copied and sent.
		if (mode == null || mode.length < 2) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		mTzMask = new byte[2];
		System.arraycopy(mode, 0, mTzMask, 0, 2);
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteMTZ( slot, mTzMask);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			}

		}
	}
	/**
	 * AT88SC102 block security attribute write
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param blockType: 0-Communication zone block 1-application area block
	 */
	public void AT88SC102BlockErWrite(int slot, int blockType) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		// Only block types 0 and 1 are passed on; any other value fails before the lock is taken.
		if (blockType != 0x00 && blockType != 0x01) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102BlockErWrite( slot, blockType);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 burn-in fuses
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param fuseType: 0x00-P1 fuse bit 0x01-P2 fuse bit 0x02-P5 fuse bit
	 */
	public void AT88SC102FusePGM(int slot, int fuseType) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		// Only fuse types 0, 1 and 2 are passed on.
		if (fuseType != 0x00 && fuseType != 0x01 &&  fuseType != 0x02) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102FusePGM( slot, fuseType);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	/**
	 * AT88SC102 write application zone 1  
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param type: 0-SLC input style 1-SC input style
	 * @param addr: start address of data
	 * @param data: data to be written
	 */
	public void AT88SC102WriteAZSL1(int slot, int type, int addr, byte[] data) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		// && binds tighter than ||, so the check reads: type is neither 0 nor 1, or addr is
		// negative, or data is null or empty. Unlike the mask setters, data is passed whole and
		// not copied.
		if (type != 0x00 && type != 0x01 || addr < 0 || data == null || data.length <= 0) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteAZSL1( slot, type, addr, data);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 
		}
	}
	
	/**
	 * AT88SC102 application area 2 reset and erase 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param type: 0-SLC input style, block 0 and block 1 use different password mode
	 * 1-SC input style, block 0 and block 1, using the same password mode
	 * @param data: password length, SLC fashion, for the 6 bytes; SC mode, for the four bytes
	 */
	public void AT88SC102EraseAZSL2(int slot, int type, byte[] data) throws AT88SC102Exception{
		byte[] pwdData = null;
		int mState = AT88SC102Exception.CONN_ERROR;
		// With type limited to 0 or 1 here, exactly one branch below sets pwdData before the
		// native call.
		if (type != 0x00 && type != 0x01 || data == null || data.length <= 0) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		// SLC mode (0) needs at least 6 bytes and SC mode (1) at least 4. Extra bytes are dropped,
		// e.g. an 8-byte array with type 1 sends only the first 4.
		if (type == 0x00) {
			if (data.length < 6) {
				throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
			}
			pwdData = new byte[6];
			System.arraycopy(data, 0, pwdData, 0, 6);
		} else if (type == 0x01) {
			if (data.length < 4) {
				throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
			}
			pwdData = new byte[4];
			System.arraycopy(data, 0, pwdData, 0, 4);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102EraseAZSL2( slot, type, pwdData);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * AT88SC102 write application zone 2 
	 * @param slot: 
	 * 0:SLOT_AT88SC102
	 * @param type: 0-SLC input style 1-SC input style
	 * @param addr: start address of data
	 * @param data: data to be written
	 */
	public void AT88SC102WriteAZSL2(int slot, int type, int addr, byte[] data) throws AT88SC102Exception{
		int mState = AT88SC102Exception.CONN_ERROR;
		// Same check as WriteAZSL1: type must be 0 or 1, addr non-negative, and data non-empty;
		// data is passed whole.
		if (type != 0x00 && type != 0x01 || addr < 0 || data == null || data.length <= 0) {
			throw new AT88SC102Exception(AT88SC102Exception.ERR_INVALID_ARGUMENT);
		}
		synchronized (mRpcClient.mLock) {
			try {
				mState = OsPaxApi.AT88SC102WriteAZSL2( slot, type, addr, data);
				if (mState != 0)
					throw new AT88SC102Exception(mState);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
			}
			catch ( UnsatisfiedLinkError e ){
				throw new AT88SC102Exception(AT88SC102Exception.NO_SUPPORT_ERROR);
			} 

		}
	}
	
	/**
	 * Does work only while mRpcClient is non-null, so a second call does nothing. Any failure is
	 * rethrown as CONN_ERROR, which the JVM ignores when the garbage collector is the caller.
	 */
	@Override 
	public void finalize() throws AT88SC102Exception  {
		try {
			if(mRpcClient != null){

				System.out.println("AT88SC102Manager finalize()");

				// Deregisters before finalizing the client, so the client is never told about a
				// manager that still holds it after it is shut down.
				RpcClient.synManagersStatus(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				// Clearing the singleton makes the next getInstance() build a new manager instead
				// of returning one with no client.
				uniqueInstance = null;
				super.finalize();
			}
		} catch ( Throwable e ) {
			e.printStackTrace();
			throw new AT88SC102Exception(AT88SC102Exception.CONN_ERROR);
		}
	}	
	
}
