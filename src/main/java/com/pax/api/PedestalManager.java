package com.pax.api;

import android.text.TextUtils;
import android.util.Log;

import com.pax.api.model.BASE_EX_INFO;

import java.io.IOException;

import pax.util.OsPaxApi;

/**
 * The class provides a set of methods to access the pedestal (base) device
 * 
 *
 */
public class PedestalManager {
	/**
	 * Calls go straight to OsPaxApi without any lock. A missing native method is reported as code
	 * 100.
	 */
	private static PedestalManager uniqueInstance;
	private static final String TAG = "PedestalManager";

	private PedestalManager() throws PedestalException {
	}

	/**
	 * PedestalManager singleton instance
	 * @return PedestalManager singleton instance
	 * @throws PedestalException
	 */
	public static PedestalManager getInstance() throws PedestalException {// singleton

		if (uniqueInstance == null) {

			uniqueInstance = new PedestalManager();
		}
		return uniqueInstance;
	}

	public BASE_EX_INFO getBaseExInfo() throws PedestalException {

		try {
			return OsPaxApi.getPaxBaseExInfo();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new PedestalException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedestalException((byte) 100);// Not support for this device
		}
	}

	public void updateBaseFirmware(String fileName) throws PedestalException {

		if (TextUtils.isEmpty(fileName))
			throw new PedestalException((byte) 98);// parameter invalid

		try {
			// The native side takes a NUL-terminated name; null or empty names were rejected above
			// with code 98.
			fileName += '\0';
			byte[] bytes = fileName.getBytes();
			int retValue = OsPaxApi.FileToBaseMonitor(bytes);
			if (retValue != 0) {
				// The native result is narrowed to a byte to select the exception message.
				throw new PedestalException((byte) retValue);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new PedestalException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedestalException((byte) 100);// Not support for this device
		}
	}

	public void baseReboot() throws PedestalException {

		try {
			// The return value is not checked; only exceptions are reported.
			OsPaxApi.BaseReboot();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new PedestalException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedestalException((byte) 100);// Not support for this device
		}
	}


	public String getBaseCfgValue(String cfgKey) throws PedestalException {
		if (TextUtils.isEmpty(cfgKey))
			throw new PedestalException((byte) 98);// parameter invalid
		String strRet = null;
		try {
			cfgKey += '\0';
			byte[] bytesCfgKey = cfgKey.getBytes();
			// The value is read into a fixed 256-byte buffer. A positive return means success. The
			// whole buffer becomes a String and trim() drops the zero padding, since it strips all
			// characters up to U+0020, NUL included.
			byte[] cfgKeyValue = new byte[256];
			int retValue = OsPaxApi.GetPaxBaseCfgValue(bytesCfgKey, cfgKeyValue);
			if (retValue > 0) {
				strRet = new String(cfgKeyValue);
				strRet = strRet.trim();
			} else {
				Log.e(TAG,"GetPaxBaseCfgValue error: " + retValue);
				// -2 means the key is not supported. Any other non-positive result, 0 included, is
				// a generic read error.
				if (retValue == -2){
					throw new PedestalException(PedestalException.FTO_RET_NOT_SUPPORT_CFG_KEY);// not support for this config key
				}else {
					throw new PedestalException(PedestalException.FTO_RET_GET_CFG_ERROR); // get cfg key value error
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new PedestalException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedestalException((byte) 100);// Not support for this device
		}

		return strRet;
	}



}
