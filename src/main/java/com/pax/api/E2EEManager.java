/*
 * Wraps the native E2EE calls of OsPaxApi behind a lazily created single instance, turning each
 * nonzero native return into an E2EEException that carries that code. Every public method takes
 * the shared RpcClient lock before calling native code, so these calls never overlap with one
 * another or with other code locking the same client. Native outputs come back through
 * caller-sized arrays: an int[1] holds the buffer capacity on entry and, as the copies afterwards
 * rely on, the produced length on return, and only that prefix is handed to the caller. The init
 * methods return a content id that the encrypt and TA methods take back; an IOException is mapped
 * through E2EEException.getE2EEException, and a missing native link becomes code 100.
 */
package com.pax.api;

import android.text.TextUtils;
import android.util.Log;

import com.pax.api.model.E2EE_VERSION;
import com.pax.api.model.TA_ENCRYPTED_RESULT;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class E2EEManager {
	private static final String TAG = "E2EEManager";
	/**
	 * Set once in the constructor; its mLock is the monitor every native call below synchronizes
	 * on.
	 */
	private RpcClient mRpcClient;
	/**
	 * Created by the first successful getInstance call and returned by every later one.
	 */
	private static E2EEManager uniqueInstance = null;
	
	/**
	 * If RpcClient cannot be obtained, code 99 is thrown and no instance is kept; otherwise this
	 * manager is passed to RpcClient.synManagersStatus with true.
	 */
	private E2EEManager() throws E2EEException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new E2EEException(99);
		}
		RpcClient.synManagersStatus(this, true);
	}
	
	/**
	 * When construction throws, uniqueInstance stays null, so the next call tries again.
	 */
	public static E2EEManager getInstance() throws E2EEException {
		if(uniqueInstance == null) {
			uniqueInstance = new E2EEManager();
		}
		return uniqueInstance;
	}

	/**
	 * Null or empty paths go to native as null, and non-empty ones become NUL-terminated byte
	 * strings in the platform default charset. The key path may be at most 256 bytes with its
	 * terminator, else code 98: a 255-character ASCII path gives 256 bytes and passes, while 256
	 * characters give 257 and fail. The native call writes the new content id into contentId[0].
	 */
	public int vpInitContext(byte E2E_mode, String sigFile, String encryptedSymKeyFile) throws E2EEException {
		int []contentId = new int[1];
		byte []pathSigBuff = null;
		byte []pathEncBuff = null;

		if (!TextUtils.isEmpty(sigFile)) {
			pathSigBuff = (sigFile + '\0').getBytes();
		}
		if (!TextUtils.isEmpty(encryptedSymKeyFile)) {
			pathEncBuff = (encryptedSymKeyFile + '\0').getBytes();
		}
		if (null != pathEncBuff && pathEncBuff.length > 256) {
			throw new E2EEException(98);
		}

		// Holding mLock keeps this native call from running alongside any other call that locks
		// the same client.
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpInitContext(E2E_mode, pathSigBuff, pathEncBuff, contentId);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				// The IOException message is what getE2EEException uses to build the thrown error.
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
		return contentId[0];
	}

	/**
	 * The value is passed to native unchanged; only a nonzero return makes it fail.
	 */
	public void vpSetKeyPeriod(int dwValue) throws E2EEException {
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpSetKeyPeriod(dwValue);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * Native may write up to 1028 bytes; outLen carries that capacity in and the produced length
	 * out, and the result is trimmed to it, so an outLen of 300 yields a 300-byte array.
	 */
	public byte[] vpRetrieveEtb() throws E2EEException {
		byte []outCiphertext = new byte[1028];
		int []outLen = new int[1];
		outLen[0] = 1028;
		
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpRetrieveEtb(outCiphertext,outLen);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
				
				byte []DUKPTCipher = new byte[outLen[0]];
				System.arraycopy(outCiphertext, 0, DUKPTCipher, 0, outLen[0]);
				return DUKPTCipher;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * Data must be 1 to 255 bytes, else code 98 is thrown before the lock is taken; the result is
	 * the first outLen bytes of a 2048-byte native output buffer.
	 */
	public byte[] vpEncryptData(int contentId, byte []data) throws E2EEException {
		int []outLen = new int[1];
		outLen[0] = 2048;
		byte []outBuff = new byte[2048];
		
		if (null == data || data.length == 0 || data.length > 255) {
			throw new E2EEException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpEncryptData(contentId, data, outBuff, outLen);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}

				byte []result = new byte[outLen[0]];
				System.arraycopy(outBuff, 0, result, 0, outLen[0]);
				return result;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * The date arrives in a 32-byte buffer; decoding it whole and calling String.trim strips
	 * trailing NUL padding, because trim removes every char at or below the space character.
	 */
	public E2EE_VERSION vpGetVersionInfo() throws E2EEException {
		byte [] sdkEdition = new byte[1];
		int [] sdkVer = new int[1];
		byte [] sdkDate = new byte[32];
		
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpGetVersionInfo(sdkEdition, sdkVer, sdkDate);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
				return (new E2EE_VERSION(sdkEdition[0], sdkVer[0], new String(sdkDate).trim()));
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * Takes no arguments; the native return code alone decides success.
	 */
	public void vpSetIdle() throws E2EEException {
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpSetIdle();
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * Takes no content id, unlike taDestroyContext.
	 */
	public void vpDestroyContext() throws E2EEException {
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpDestroyContext();
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * A null or empty key or id gives code 98. The id is sent as a NUL-terminated default-charset
	 * byte string, and contentId is forwarded unchanged.
	 */
	public void taInitContext(int contentId, byte []taPubKey, String taId) throws E2EEException {
		if (null == taPubKey || taPubKey.length == 0
				|| null == taId || taId.equals("")) {
			throw new E2EEException(98);
		}
		
		byte []taIdBuff = (new String(taId + '\0')).getBytes();

		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.TaInitContext(contentId, taPubKey,taIdBuff);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
	/**
	 * Only null or empty data is rejected here, with no 255-byte upper limit as in vpEncryptData.
	 * EncryptedData is the first outLen bytes of the 2048-byte buffer, and MerchantId is the
	 * 32-byte id buffer decoded and trimmed of NUL padding.
	 */
	public TA_ENCRYPTED_RESULT taEncryptData(int contentId,byte []data) throws E2EEException {
		byte []outBuff = new byte[2048];
		byte []outTaId = new byte[32];
		int []outLen = new int[1];
		outLen[0] = 2048;

		if (null == data || data.length == 0) {
			throw new E2EEException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TaEncryptData(contentId, data, outBuff, outLen, outTaId);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}

				TA_ENCRYPTED_RESULT taEncryptResult = new TA_ENCRYPTED_RESULT();
				taEncryptResult.EncryptedData = new byte[outLen[0]];
				System.arraycopy(outBuff, 0, taEncryptResult.EncryptedData, 0, outLen[0]);
				taEncryptResult.MerchantId = new String(outTaId).trim();
				return taEncryptResult;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
	public void taDestroyContext(int contentId) throws E2EEException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TaDestroyContext(contentId);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * Only null skips the key path, so an empty string is still sent as a lone terminator, and no
	 * length limit is applied. extendedTAId goes to native as given, null included.
	 */
	public int vpInitContextNoSigFile(byte E2E_mode, String encryptedSymKeyFile,
			byte[] extendedTAId) throws E2EEException {
		int []pnContentId = new int[1];
		byte []encSymKeyName = null;
		byte []outPucArray = null;

		if (null != encryptedSymKeyFile) {
			encSymKeyName = (encryptedSymKeyFile + '\0').getBytes();
		}
		outPucArray = extendedTAId;

		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpInitContextNoSigFile(E2E_mode, encSymKeyName, outPucArray, pnContentId);
				if (ret != 0) {
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
		
		return pnContentId[0];
	}

	/**
	 * Null data fails with code -1022 rather than 98; empty or long input goes straight to native,
	 * whose return code decides.
	 */
	public byte[] vpEncryptDataNoSigFile(int contentId, byte[] data) throws E2EEException {
		if(null == data){
			throw new E2EEException(-1022);
		}
		int []outLen = new int[1];
		outLen[0] = 2048;
		byte []pEncryptedDataBuff = new byte[2048];
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.VpEncryptDataNoSigFile(contentId, data, pEncryptedDataBuff, outLen);
				if (ret != 0) {
					throw new E2EEException(ret);
				}
				
				byte []result = new byte[outLen[0]];
				System.arraycopy(pEncryptedDataBuff, 0, result, 0, outLen[0]);
				return result;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	public void vpSetIdleNoSigFile() throws E2EEException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.VpSetIdleNoSigFile();
				if (ret != 0) {
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
	/**
	 * Path handling matches vpInitContext, but extendedTAId is required: null gives code 98, as an
	 * over-long key path does.
	 */
	public int vpInitContextWithAuthInfo(byte E2E_mode, String sigFile,
			String encryptedSymKeyFile, byte[] extendedTAId) throws E2EEException
	{
		int []pnContentId = new int[1];
		byte []pathSigBuff = null;
		byte []pathEncBuff = null;

		if (!TextUtils.isEmpty(sigFile)) {
			pathSigBuff = (sigFile + '\0').getBytes();
		}
		if (!TextUtils.isEmpty(encryptedSymKeyFile)) {
			pathEncBuff = (encryptedSymKeyFile + '\0').getBytes();
		}
		
		if (null == extendedTAId || (null != pathEncBuff && pathEncBuff.length > 256)) {
			throw new E2EEException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpInitContextWithAuthInfo(E2E_mode, pathSigBuff, pathEncBuff, extendedTAId, pnContentId);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
		return pnContentId[0];
	}
	
	/**
	 * Uses the same 1028-byte capacity-and-trim pattern as vpRetrieveEtb, with mode forwarded to
	 * native.
	 */
	public byte[] vpGenerateTerminalEnrollmentETB(byte mode)throws E2EEException
	{
		byte []Ciphertext = new byte[1028];
		int []outLen = new int[1];
		outLen[0] = 1028;
		
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpGenerateTerminalEnrollmentETB(mode, Ciphertext, outLen);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
				
				byte []ETBBuf = new byte[outLen[0]];
				System.arraycopy(Ciphertext, 0, ETBBuf, 0, outLen[0]);
				return ETBBuf;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
	/**
	 * Also fills a 1028-byte buffer and returns only the outLen bytes native reports.
	 */
	public byte[] vpGenerateTerminalAuthVerificationHash(byte mode)throws E2EEException
	{
		byte []Ciphertext = new byte[1028];
		int []outLen = new int[1];
		outLen[0] = 1028;
		
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpGenerateTerminalAuthVerificationHash(mode, Ciphertext, outLen);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
				
				byte []AuthBufBuf = new byte[outLen[0]];
				System.arraycopy(Ciphertext, 0, AuthBufBuf, 0, outLen[0]);
				return AuthBufBuf;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
	/**
	 * Like vpRetrieveEtb, with mode passed through to native.
	 */
	public byte[] vpRetrieveEtb_E(byte mode)throws E2EEException
	{
		byte []outCiphertext = new byte[1028];
		int []outLen = new int[1];
		outLen[0] = 1028;
		
		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpRetrieveEtb_E(mode, outCiphertext,outLen);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
				
				byte []DUKPTCipher = new byte[outLen[0]];
				System.arraycopy(outCiphertext, 0, DUKPTCipher, 0, outLen[0]);
				return DUKPTCipher;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
	/**
	 * Same 1 to 255 byte rule and code 98 as vpEncryptData, plus a mode forwarded to native.
	 */
	public byte[] vpEncryptData_E(byte mode, int contentId, byte[] data)throws E2EEException
	{
		int []outLen = new int[1];
		outLen[0] = 2048;
		byte []outBuff = new byte[2048];
		
		if (null == data || data.length == 0 || data.length > 255) {
			throw new E2EEException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {	
				int ret = OsPaxApi.VpEncryptData_E(mode, contentId, data, outBuff, outLen);
				if(ret!=0)
				{
					throw new E2EEException(ret);
				}
				
				byte []EncryptedDataBuff = new byte[outLen[0]];
				System.arraycopy(outBuff, 0, EncryptedDataBuff, 0, outLen[0]);
				return EncryptedDataBuff;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}

	/**
	 * Same null-only check and -1022 code as vpEncryptDataNoSigFile, with mode forwarded.
	 */
	public byte[] vpEncryptDataNoSigFile_E(byte mode, int contentId, byte[] data)throws E2EEException{
		if(null == data){
			throw new E2EEException(-1022);
		}
		int []outLen = new int[1];
		outLen[0] = 2048;
		byte []pEncryptedDataBuff = new byte[2048];
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.VpEncryptDataNoSigFile_E(mode,contentId, data, pEncryptedDataBuff, outLen);
				if (ret != 0) {
					throw new E2EEException(ret);
				}
				
				byte []result = new byte[outLen[0]];
				System.arraycopy(pEncryptedDataBuff, 0, result, 0, outLen[0]);
				return result;
				
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw E2EEException.getE2EEException(e.getMessage());
			}catch (UnsatisfiedLinkError e) {
				throw new E2EEException(100);
			}
		}
	}
	
}
