package com.pax.api;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.pax.api.model.RSA_PINKEY;
import com.pax.api.model.SALT_INFO;
import com.pax.api.model.ST_AES_KEY_INFO;
import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_KEY_INFO;
import com.pax.api.model.ST_KEY_INFO_EX;
import com.pax.api.model.ST_RSA_KEY;
import com.brimenix.os.IPaxDeviceManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

import pax.util.OsPaxApi;
import pax.util.PedNative;
import pax.util.RpcClient;

public class PedManager {

	public static final byte DECRYPT = 0;
	public static final byte ENCRYPT = 1;
	public static final byte PED_CBC_DECRYPT = 2;
	public static final byte PED_CBC_ENCRYPT = 3;
	public static final byte PED_DUKPT = 6;
	public static final byte PED_ECB_DECRYPT = 0;
	public static final byte PED_ECB_ENCRYPT = 1;
	public static final byte PED_SM2_PUB_KEY = 49;
	public static final byte PED_SM2_PVT_KEY = 48;
	public static final byte PED_SM4_TAK = 52;
	public static final byte PED_SM4_TDK = 53;
	public static final byte PED_SM4_TMK = 50;
	public static final byte PED_SM4_TPK = 51;
	public static final int PED_TAESK = 32;
	public static final byte PED_TAK = 4;
	public static final byte PED_TDK = 5;
	public static final byte PED_TIDK = 69;
	public static final int PED_TIK = 7;
	public static final byte PED_TLK = 1;
	public static final byte PED_TM1K = 73;
	public static final byte PED_TMK = 2;
	public static final byte PED_TPK = 3;
	public static final byte PED_TSD = 65;
	public static final byte PED_TSK = 64;

	private static final String TAG = "PedManager";
	private static PedManager uniqueInstance;
	private RpcClient mRpcClient;

	private PedManager() throws PedException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new PedException(99);
		}

		RpcClient.synManagersStatus(this, true);
	}

	public static PedManager getInstance() throws PedException {
		if (uniqueInstance == null) {
			uniqueInstance = new PedManager();
		}
		return uniqueInstance;
	}

	/**
	 * Write Key
	 * 
	 * @param pKeyInfo
	 *            : Refer to {@link ST_KEY_INFO}
	 * @param pKcvInfo
	 *            : Refer to {@link ST_KCV_INFO}
	 * @throws PedException
	 */
	public void pedWriteKey(ST_KEY_INFO pKeyInfo, ST_KCV_INFO pKcvInfo)
			throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteKey(pKeyInfo, pKcvInfo);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Write AES Key
	 * 
	 * @param pKeyInfo
	 *            : Refer to {@link ST_AES_KEY_INFO}
	 * @param pKcvInfo
	 *            : Refer to {@link ST_KCV_INFO}
	 * @throws PedException
	 */
	public void pedWriteAesKey(ST_AES_KEY_INFO pKeyInfo, ST_KCV_INFO pKcvInfo)
			throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteAesKey(pKeyInfo, pKcvInfo);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	/**
	 * Get mac
	 * 
	 * @param ucModeIn
	 *            : {@link PedManager#PED_TLK},
	 *            {@link PedManager#PED_TMK}, {@link PedManager#PED_TPK},
	 *            {@link PedManager#PED_TAK}
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @return : Mac result
	 * @throws PedException
	 */
	public byte[] pedGetMac(byte ucModeIn, byte[] pucDataIn, byte ucKeyIdxIn)
			throws PedException {
		if (pucDataIn == null) {
			throw new PedException(98, "DataIn cannot be null.");
		}

		byte[] pucMacOut = new byte[8];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetMac(ucModeIn, pucDataIn, pucDataIn.length,
						pucMacOut, ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucMacOut;
	}

	/**
	 * Extern get mac
	 * 
	 * @param ucModeIn
	 *            : {@link PedManager#PED_TLK},
	 *            {@link PedManager#PED_TMK}, {@link PedManager#PED_TPK},
	 *            {@link PedManager#PED_TAK}
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @param ucType
	 *            : 1:X9.9; 2: X9.19; 3:RFC9.19
	 * @return : Mac result
	 * @throws PedException
	 */
	public byte[] pedGetMacExt(byte ucModeIn, byte[] pucDataIn, byte ucKeyIdxIn,
			byte ucType) throws PedException {
		if (pucDataIn == null) {
			throw new PedException(98, "DataIn cannot be null.");
		}

		byte[] pucMacOut = new byte[8];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetMacExt(ucModeIn, pucDataIn, pucDataIn.length,
						pucMacOut, ucKeyIdxIn, ucType);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucMacOut;
	}

	/**
	 * Calculate DES
	 * 
	 * @param ucModeIn
	 *            : {@link PedManager#DECRYPT},
	 *            {@link PedManager#ENCRYPT}
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @return : DES result
	 * @throws PedException
	 */
	public byte[] pedCalcDES(byte ucModeIn, byte[] pucDataIn, byte ucKeyIdxIn)
			throws PedException {
		
		if (pucDataIn == null)
		{
			throw new PedException(98, "DataIn cannot be null.");
		}
		
		int dataInLen = pucDataIn.length;
		byte[] pucDataOut = new byte[dataInLen]; 
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCalcDES(ucModeIn, pucDataIn, dataInLen, pucDataOut, ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}

	/**
	 * Extern Calculate DES
	 * 
	 * @param ucModeIn
	 *            : {@link PedManager#DECRYPT},
	 *            {@link PedManager#ENCRYPT}, {@link PedManager#PED_CBC_DECRYPT} , {@link PedManager#PED_CBC_ENCRYPT}
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : 1~100
	 *  @param ucReserved
	 *            : reserved byte
	 *  
	 * @return : DES result
	 * @throws PedException
	 */
	public byte[] pedCalcDESExt(byte ucModeIn, byte[] pucDataIn, byte ucKeyIdxIn, byte ucReserved)
			throws PedException {
		
		if (pucDataIn == null)
		{
			throw new PedException(98, "DataIn cannot be null.");
		}
		
		int dataInLen = pucDataIn.length;
		byte[] pucDataOut = new byte[dataInLen]; 
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCalcDESExt(ucModeIn, pucDataIn, dataInLen, pucDataOut, ucKeyIdxIn, ucReserved);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}
	
	/**
	 * Live PIN check
	 * 
	 * @param ucModeIn
	 *            : Parameter Type. N: 1-12 input numbers
	 *            NC:including enter key C:including cancel key A:including
	 *            enter and cancel key B:enter key can bypass
	 * @param pExpPinLenIn
	 *            : Expected PIN length
	 * @param ucDesTypeIn
	 *            : The encode way of PIN data 0: Plain text；1: ISO9564-0；
	 *            2:ISO9564-1 The iso format just like amount or zero or PAN ,the
	 *            encode will doing with PAN Else, the Pin data format just likt
	 *            "pin+FlagBytes" , The flagbytes type only supports “FF”(fill
	 *            FF),80(fill 80) or 00(fill 00)
	 * @param ucTimeOutIn
	 *            : Input time default 30 (seconds)
	 * @return : PIN result
	 * @throws PedException
	 */
	public byte[] pedVerifyPlainPin(byte ucModeIn, String pExpPinLenIn,
			byte ucDesTypeIn, int ucTimeOutIn) throws PedException {
		byte[] pExpPinLenIn2 = null;
		byte[] pPinStrOut = new byte[2];

		if (pExpPinLenIn != null) {
			String pin = pExpPinLenIn + '\u0000';
			pExpPinLenIn2 = pin.getBytes();
		} else {
			throw new PedException(98, "ExpPinLenIn cannot be null.");
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedVerifyPlainPin(ucModeIn, pExpPinLenIn2, pPinStrOut,
						ucDesTypeIn, ucTimeOutIn);
				if (ret != 0) {
					PedException e = new PedException(ret);
					e.saveOutput_pedVerifyPlainPin(pPinStrOut);
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinStrOut;
	}

	/**
	 * Live PIN check
	 * 
	 * @param ucModeIn
	 *            : Parameter Type. N: 1-12 input numbers
	 *            NC:including enter key C:including cancel key A:including
	 *            enter and cancel key B:enter key can bypass
	 * @param pExpPinLenIn
	 *            : Expected PIN length
	 * @param ucDesTypeIn
	 *            : The encode way of PIN data 0: Plain text；1: ISO9564-0；
	 *            2:ISO9564-1 The iso format just like amount or zero or PAN ,the
	 *            encode will doing with PAN Else, the Pin data format just likt
	 *            "pin+FlagBytes" , The flagbytes type only supports “FF”(fill
	 *            FF),80(fill 80) or 00(fill 00)
	 * @param ucTimeOutIn
	 *            : Input time default 30 (seconds)
	 * @param ucAlgorithm
	 *            : 0: SM4；1:SM1
	 * @return : PIN result
	 * @throws PedException
	 */
	public byte[] pedVerifyPlainPin(byte ucModeIn, String pExpPinLenIn,
			byte ucDesTypeIn, int ucTimeOutIn, int ucAlgorithm) 
					throws PedException {
		byte[] pExpPinLenIn2 = null;
		byte[] pPinStrOut = new byte[2];

		if (pExpPinLenIn != null) {
			String pin = pExpPinLenIn + '\u0000';
			pExpPinLenIn2 = pin.getBytes();
		} else {
			throw new PedException(98, "ExpPinLenIn cannot be null.");
		}
		synchronized (mRpcClient.mLock) {
			try {
				
				int[] ucAlgorithmArray = new int[1];
				ucAlgorithmArray[0] = ucAlgorithm;
				int ret = OsPaxApi.PedControl(ucAlgorithmArray, 1);
				if (ret!= 0) {
					throw new PedException(ret);
				}
				
				int ret1 = OsPaxApi.PedVerifyPlainPin(ucModeIn, pExpPinLenIn2, pPinStrOut,
						ucDesTypeIn, ucTimeOutIn);
				if (ret1 != 0) {
					PedException e = new PedException(ret1);
					e.saveOutput_pedVerifyPlainPin(pPinStrOut);
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinStrOut;
	}

	/**
	 * Get KCV
	 * 
	 * @param ucGroupIndexIn
	 *            : Key Type {@link PedManager#PED_TLK},
	 *            {@link PedManager#PED_TMK}, {@link PedManager#PED_TPK},
	 *            {@link PedManager#PED_TAK}, {@link PedManager#PED_TDK},
	 *            {@link PedManager#PED_TIK}
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @param pKcvInfoIn
	 *            : Refer to {@link ST_KCV_INFO}
	 * @return : KCV result
	 * @throws PedException
	 */
	public byte[] pedGetKcv(byte ucGroupIndexIn, byte ucKeyIdxIn,
			ST_KCV_INFO pKcvInfoIn) throws PedException {
		if (pKcvInfoIn == null) {
			throw new PedException(98, "KcvInfo cannot be null.");
		}

		byte[] pKcvStr = null;
		byte[] resultByte=pKcvInfoIn.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetKcv(ucGroupIndexIn, ucKeyIdxIn, resultByte);
				if (ret != 0) {
					throw new PedException(ret);
				}

				if (resultByte != null) {
					pKcvStr = new byte[4];
					System.arraycopy(resultByte, 4, pKcvStr, 0, 4);
					pKcvInfoIn.serialFromBuffer(resultByte);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pKcvStr;
	}

	/**
	 * Get safe module version
	 * 
	 * @return : Safe module version
	 * @throws PedException
	 */
	public String pedGetVer() throws PedException {
		byte[] pBuf = new byte[16];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetVer(pBuf);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return new String(pBuf).trim();
	}
	
	/**
	 * Cancel Pin input
	 * @throws PedException
	 */
	public void PedInputCancel() throws PedException{
		try {
			char result=PedNative.cancelPedInput();
			if (result != 0) {
				throw new PedException(result);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw PedException.getPedException(e.getMessage());
		}catch (UnsatisfiedLinkError e) {
			throw new PedException(100);
		}
	}

	/**
	 * Custom Pin input
	 * 
	 * @param value
	 *            : 0: disable customer input pin；1: activate customer input pin
	 * @throws PedException
	 */
	public void pedCustomInputKey(int value) throws PedException {
		try {
			int ret = PedNative.CustomPedInputKey(value);
			if (ret != 0) {
				throw new PedException(ret);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw PedException.getPedException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedException(100);
		}
	}

	/**
	 * Clear PED,including TMK,TPK,TAK,TDK,TSN
	 * 
	 * @throws PedException
	 */
	public void pedErase() throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedErase();
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Clear PED Master key,for test only
	 * 
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @throws PedException
	 */
	public void pedDelTmk(byte ucKeyIdxIn) throws PedException {
		if ((ucKeyIdxIn < 1) || (ucKeyIdxIn > 100)) {
			throw new PedException(-302);
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedEraseKey(PED_TMK, ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Clear PED session key,for test only
	 * 
	 * @param ucGroupIndexIn
	 *            : Key Type {@link PedManager#PED_TPK},
	 *            {@link PedManager#PED_TAK}, {@link PedManager#PED_TDK}
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @throws PedException
	 */
	public void pedDelTwk(byte ucGroupIndexIn, byte ucKeyIdxIn)
			throws PedException {
		if ((ucGroupIndexIn != PedManager.PED_TAK)
				&& (ucGroupIndexIn != PedManager.PED_TPK)
				&& (ucGroupIndexIn != PedManager.PED_TDK)) {
			throw new PedException(-310);
		}
		if ((ucKeyIdxIn < 1) || (ucKeyIdxIn > 100)) {
			throw new PedException(-302);
		}
		int ret = 0;
		// probe the key first; a -310 result aborts the erase
		try {
			ST_KCV_INFO temp = new ST_KCV_INFO();
			pedGetKcv(ucGroupIndexIn, ucKeyIdxIn, temp);
		} catch (PedException e) {
			ret = e.exceptionCode;
		}
		if (ret == -310) {
			throw new PedException(ret);
		} else {
			synchronized (mRpcClient.mLock) {
				try {
					ret = OsPaxApi.PedEraseKey(ucGroupIndexIn, ucKeyIdxIn);
					if (ret != 0) {
						throw new PedException(ret);
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					throw PedException.getPedException(e.getMessage());
				} catch (UnsatisfiedLinkError e) {
					throw new PedException(100);
				}
			}
		}
	}

	/**
	 * Set pin input inter timer
	 * 
	 * @param ucTeckTypeIn
	 *            : 1:UserAutherize 2:SetSenser
	 * @param ucTimeIn
	 *            : 1-255 (seconds)
	 * @throws PedException
	 */
	public void pedSetIntervaltime(int ucTeckTypeIn, int ucTimeIn)
			throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSetIntervaltime(ucTeckTypeIn, ucTimeIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Set Key Tag
	 * 
	 * @param pDataIn
	 *            : Tag
	 * @throws PedException
	 */
	public void pedSetKeyTag(byte[] pDataIn) throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSetKeyTag(pDataIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	/**
	 * RSA key download
	 * parameter
	 *    ucKeyIdx index
	 *    keyData:RSA key 
	 * @throws PedException
	 */
	public void pedWriteRsaKey(byte ucKeyIdx, ST_RSA_KEY keyData)throws PedException{
		byte[] bytes = keyData.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteRsaKey(ucKeyIdx, bytes);
				keyData.serialFromBuffer(bytes);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	/**
	 * RSA key read
	 * parameter
	 *    ucKeyIdx index
	 * @return RSA key
	 * @throws PedException
	 */
	public ST_RSA_KEY pedReadRsaKey(byte ucKeyIdx)throws PedException {
		ST_RSA_KEY value = new ST_RSA_KEY();
		byte[] bytes = value.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedReadRsaKey(ucKeyIdx, bytes);
				value.serialFromBuffer(bytes);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return value;
	}
	
	public class RsaRecoverOutput {
		public byte[] pucData = null;// decrypt data
		public byte[] pucKeyInfo = null;// key info output

		public RsaRecoverOutput(int len) {
			pucData = new byte[len];
			pucKeyInfo = new byte[128];
		}
	}
	/**
	 * RSA Recover
	 * 
	 * parameter
	 *    ucKeyIdx refer to ucKeyIdx in PedWriteRsaKey:index
	 *    pucDataIn data to be recovered
	 * @return output {@link RsaRecoverOutput}
	 * 		  pucData: decrypt data
	 *  	  pucKeyInfo: key info
	 * @throws PedException
	 */
	public RsaRecoverOutput pedRsaRecover(byte ucKeyIdx, byte[] pucDataIn) throws PedException{
		if(pucDataIn == null){
			throw new PedException(98, "pucDataIn cannot be null.");
		}
		int len = pucDataIn.length;
		RsaRecoverOutput output = new RsaRecoverOutput(len);
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedRsaRecover(ucKeyIdx, pucDataIn, output.pucData, output.pucKeyInfo);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return output;
	}
	/**
	 * set function key
	 * 
	 *  clear:
	 *     1:function key clear data
	 *     0:function key can't clear data
	 *     The parameters support mixed settings
	 * @param uckey
	 * @throws PedException
	 */
	public void pedSetFunctionKey(byte uckey) throws PedException{
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSetFunctionKey(uckey);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		
	}
	
	private void pedCmd(byte[] cmd, byte[] response) throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCmd(cmd, response);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	/**
	 * Get KSN
	 * 
	 * @param ucKeyIdxIn
	 *            : 0~9
	 * @return : KSN
	 * @throws PedException
	 */
	public byte[] pedGetDukptKSN(byte ucKeyIdxIn) throws PedException {
		byte[] pucKsnOut = new byte[10];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetDukptKSN(ucKeyIdxIn, pucKsnOut);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucKsnOut;
	}

	/**
	 * KSN increase
	 * 
	 * @param ucKeyIdxIn
	 *            : 0~9
	 * @throws PedException
	 */
	public void pedDukptIncreaseKsn(byte ucKeyIdxIn) throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedDukptIncreaseKsn(ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Write DUKPT (The length of the KSN is 10,while the length of DUKPT key is 16 bytes)
	 * 
	 * @param ucModeIdxIn
	 *            : 0:Initial；1:Encrypted；2:Plain
	 * @param ucKeyIdxIn
	 *            :0~9
	 * @param pucKeyDataIn
	 *            : Input big endian.Format: 3 bytes initial KSN + 5 bytes
	 *            TSN(KEK
	 *            TDK)+DUKPT(including 3 bytes KSN+16bytes key with CRC+No CRC
	 *            encrypted)
	 * @param pucAesIn
	 *            : The input AES format: mode+index+LV+KEY
	 * @param stKcvInfoIn
	 *            : Refer to {@link ST_KCV_INFO}
	 * @throws PedException
	 */
	public void pedWriteTIK(byte ucModeIdxIn, byte ucKeyIdxIn,
			byte[] pucKeyDataIn, byte[] pucAesIn, ST_KCV_INFO stKcvInfoIn)
			throws PedException {
		if (pucKeyDataIn == null) {
			throw new PedException(98, "KeyValueIn cannot be null.");
		}

		byte ucKeyLen = (byte) pucKeyDataIn.length;
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteTIK(ucModeIdxIn, ucKeyIdxIn, ucKeyLen,
						pucKeyDataIn, pucAesIn, stKcvInfoIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Get pin block
	 * 
	 * @param ucGroupIndexIn
	 *            : Key Type {@link PedManager#PED_TPK},
	 *            {@link PedManager#PED_TMK}
	 * @param pExpPinLenInStr
	 *            : For the emv offline, input \a : 0x0a,0x0b,0x0c, others
	 *            cannot input \a
	 * @param pAccountIn
	 *            : Null(only supports plaintext pin)
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @param ucPinBlockFormatIn
	 *            : Input format, Support plaintext，ANSI9564，ISO0、9564 or
	 *            09564-3
	 * @return : PinBlock result
	 * @throws PedException
	 */
	public byte[] pedGetPinBlock(byte ucGroupIndexIn, String pExpPinLenInStr,
			byte[] pAccountIn, byte ucKeyIdxIn, int ucPinBlockFormatIn)
			throws PedException {
		byte[] pExpPinLenIn = null;
		byte[] pPinBlockOutStr = new byte[8];

		if (pExpPinLenInStr == null) {
			throw new PedException(98, "ExpPinLenIn cannot be null or an empty string.");
		}

		String length = pExpPinLenInStr + '\u0000';
		pExpPinLenIn = length.getBytes();

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetPinBlock(ucGroupIndexIn, pExpPinLenIn,
						pAccountIn, pPinBlockOutStr, ucKeyIdxIn,
						ucPinBlockFormatIn);

				if (ret != 0) {
					PedException e = new PedException(ret);
					e.saveOutput_pedGetPinBlock(pPinBlockOutStr);
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinBlockOutStr;
	}

	/**
	 * Get pin block
	 * 
	 * @param ucGroupIndexIn
	 *            : Key Type {@link PedManager#PED_TPK},
	 *            {@link PedManager#PED_TMK}
	 * @param pExpPinLenInStr
	 *            : For the emv offline, input \a : 0x0a,0x0b,0x0c, others
	 *            cannot input \a
	 * @param pAccountIn
	 *            : Null(only supports plaintext pin)
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @param ucPinBlockFormatIn
	 *            : Input format, Support plaintext，ANSI9564，ISO0、9564 or
	 *            09564-3
	 * @param ucAlgorithmIn
	 *            : 0:SM4;1:SM1
	 * @return : PinBlock result
	 * @throws PedException
	 */
	public byte[] pedGetPinBlock(byte ucGroupIndexIn, String pExpPinLenInStr,
			byte[] pAccountIn, byte ucKeyIdxIn, int ucPinBlockFormatIn, int ucAlgorithmIn) 
					throws PedException {
		byte[] pExpPinLenIn = null;
		byte[] pPinBlockOutStr = new byte[8];

		if (pExpPinLenInStr == null) {
			throw new PedException(98, "ExpPinLenIn cannot be null or an empty string.");
		}

		String length = pExpPinLenInStr + '\u0000';
		pExpPinLenIn = length.getBytes();

		synchronized (mRpcClient.mLock) {
			try {
				int[] ucAlgorithmArray = new int[1];
				ucAlgorithmArray[0] = ucAlgorithmIn;
				int ret = OsPaxApi.PedControl(ucAlgorithmArray, 1);
				if (ret!= 0) {
					throw new PedException(ret);
				}
				int ret1 = OsPaxApi.PedGetPinBlock(ucGroupIndexIn, pExpPinLenIn,
						pAccountIn, pPinBlockOutStr, ucKeyIdxIn,
						ucPinBlockFormatIn);

				if (ret1 != 0) {
					PedException e = new PedException(ret1);
					e.saveOutput_pedGetPinBlock(pPinBlockOutStr);
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinBlockOutStr;
	}
	
	public class PinDukptOutput {
		public byte[] pinBlockOut = null;
		public byte[] ksnOut = null;

		public PinDukptOutput() {
			pinBlockOut = new byte[8];
			ksnOut = new byte[10];
		}

		public void setOutput(byte[] ksnT, byte[] pinBlock) {
			System.arraycopy(ksnT, 0, ksnOut, 0, ksnT.length);
			System.arraycopy(pinBlock, 0, pinBlockOut, 0, pinBlock.length);
		}
	}

	/**
	 * Get PinBlock with DUKPT
	 * 
	 * @param ucGroupIndexIn
	 * @param pExpPinLenInStr
	 *            : For the emv offline, input \a : 0x0a,0x0b,0x0c, others
	 *            cannot input \a
	 * @param pAccountIn
	 *            : The pin format is 09564-3.If you input the Account data,the
	 *            flag will be turned on.If you input null,the
	 *            funcion encode the pan for the flag will be turned off.
	 * @param ucKeyIdxIn
	 *            : 0~9
	 * @param ucPinBlockFormatIn
	 *            : Plain text ; ANSI9564 ; ISO0(format 0) ;ISO9564-1
	 *            (ISO9564-3 Format)
	 * @return : pos.PinDukptOutput
	 * @throws PedException
	 */
	public PinDukptOutput pedGetPinDukpt(byte ucGroupIndexIn,
			String pExpPinLenInStr, byte[] pAccountIn, byte ucKeyIdxIn,
			int ucPinBlockFormatIn) throws PedException {
		byte[] pExpPinLenIn = null;
		byte[] pPinBlockOutStr = new byte[8];
		byte[] pKsnOutStr = new byte[10];
		PinDukptOutput pinDukptOutput;

		if (pExpPinLenInStr == null) {
			throw new PedException(98, "ExpPinLenIn cannot be null or an empty string.");
		}

		String length = pExpPinLenInStr + '\u0000';
		pExpPinLenIn = length.getBytes();

		synchronized (mRpcClient.mLock) {
			try {
				pinDukptOutput = new PinDukptOutput();
				int ret = OsPaxApi.PedGetPinDukpt(ucGroupIndexIn, pExpPinLenIn,
						pAccountIn, pKsnOutStr, pPinBlockOutStr, ucKeyIdxIn,
						ucPinBlockFormatIn);
				pinDukptOutput.setOutput(pKsnOutStr, pPinBlockOutStr);

				if (ret != 0) {
					PedException e = new PedException(ret);
					e.savePinDukptOutput(pinDukptOutput);
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pinDukptOutput;
	}

	public class MacDukptOutput {
		public byte[] macOut = null;
		public byte[] ksnOut = null;

		public MacDukptOutput() {
			macOut = new byte[8];
			ksnOut = new byte[10];
		}
	}

	/**
	 * Get MAC with DUKPT
	 * 
	 * @param ucGroupIndexIn
	 *            : MAC mode
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : 0~9
	 * @return : pos.MacDukptOutput
	 * @throws PedException
	 */
	public MacDukptOutput pedGetMacDukpt(byte ucGroupIndexIn,
			byte[] pucDataIn, byte ucKeyIdxIn) throws PedException {
		if (pucDataIn == null) {
			throw new PedException(98, "DataIn cannot be null.");
		}

		short usInLen = (short) pucDataIn.length;
		MacDukptOutput macDukptOutput = new MacDukptOutput();
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetMacDukpt(ucGroupIndexIn, pucDataIn, usInLen,
						macDukptOutput.macOut, macDukptOutput.ksnOut, ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return macDukptOutput;
	}

	/**
	 * Verify offline PIN
	 * 
	 * @param ucModeIn
	 *            : PIN input mode: N input N PIN NC input N PIN with MKS
	 *            A:auto verify + 20bytes random + F2(IC PIN VERIFY)
	 *            B: pin verify disable by pressing ENTER + 20bytes random +
	 *            F2(IC PIN VERIFY)
	 * @param pExpPinLenIn
	 *            : Expected PIN length
	 * @param pRsaPinKeyIn
	 *            : Refer to {@link RSA_PINKEY}
	 * @param ucDesTypeIn
	 *            : PIN format：0 Plain-text；1 ISO9564-0； 2 ISO9564-1 The iso
	 *            format just like amount or zero or PAN ,the encode will doing
	 *            with PAN Else, the Pin data format just likt "pin+FlagBytes" ,
	 *            The flagbytes type only supports “FF”(fill FF),80(fill 80) or
	 *            00(fill 00)
	 * @param ucTimeOutIn
	 *            : Input timeout
	 * @return : Pin Result
	 * @throws PedException
	 */
	public byte[] pedVerifyCipherPin(byte ucModeIn, String pExpPinLenIn,
			RSA_PINKEY pRsaPinKeyIn, byte ucDesTypeIn, int ucTimeOutIn)
			throws PedException {
		byte[] pExpPinLenIn2 = null;
		byte[] pPinBlockOutStr = new byte[2];

		if (pExpPinLenIn != null) {
			String length = pExpPinLenIn + '\u0000';
			pExpPinLenIn2 = length.getBytes();
		} else {
			throw new PedException(98, "ExpPinLenIn cannot be null.");
		}

		if (pRsaPinKeyIn == null) {
			throw new PedException(98, "RsaPinKeyIn cannot be null.");
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedVerifyCipherPin(ucModeIn, pExpPinLenIn2,
						pRsaPinKeyIn, pPinBlockOutStr, ucDesTypeIn, ucTimeOutIn);
				if (ret != 0) {
					PedException e = new PedException(ret);
					e.saveOutput_pedVerifyCipherPin(pPinBlockOutStr);
					throw e;

				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinBlockOutStr;
	}

	/**
	 * Verify offline PIN
	 * 
	 * @param ucModeIn
	 *            : PIN input mode: N input N PIN NC input N PIN with MKS
	 *            A:auto verify + 20bytes random + F2(IC PIN VERIFY)
	 *            B: pin verify disable by pressing ENTER + 20bytes random +
	 *            F2(IC PIN VERIFY)
	 * @param pExpPinLenIn
	 *            : Expected PIN length
	 * @param pRsaPinKeyIn
	 *            : Refer to {@link RSA_PINKEY}
	 * @param ucDesTypeIn
	 *            : PIN format：0 Plain-text；1 ISO9564-0； 2 ISO9564-1 The iso
	 *            format just like amount or zero or PAN ,the encode will doing
	 *            with PAN Else, the Pin data format just likt "pin+FlagBytes" ,
	 *            The flagbytes type only supports “FF”(fill FF),80(fill 80) or
	 *            00(fill 00)
	 * @param ucTimeOutIn
	 *            : Input timeout
	 * @param ucAlgorithm
	 *            : 0:SM4；1:SM1
	 * @return : Pin Result
	 * @throws PedException
	 */
	public byte[] pedVerifyCipherPin(byte ucModeIn, String pExpPinLenIn,
			RSA_PINKEY pRsaPinKeyIn, byte ucDesTypeIn, int ucTimeOutIn,
			int ucAlgorithm) throws PedException {
		byte[] pExpPinLenIn2 = null;
		byte[] pPinBlockOutStr = new byte[2];

		if (pExpPinLenIn != null) {
			String length = pExpPinLenIn + '\u0000';
			pExpPinLenIn2 = length.getBytes();
		} else {
			throw new PedException(98, "ExpPinLenIn cannot be null.");
		}

		if (pRsaPinKeyIn == null) {
			throw new PedException(98, "RsaPinKeyIn cannot be null.");
		}
		synchronized (mRpcClient.mLock) {
			try {

				int[] ucAlgorithmArray = new int[1];
				ucAlgorithmArray[0] = ucAlgorithm;
				int ret = OsPaxApi.PedControl(ucAlgorithmArray, 1);
				if (ret!= 0) {
					throw new PedException(ret);
				}
				
				int ret1 = OsPaxApi.PedVerifyCipherPin(ucModeIn, pExpPinLenIn2,
						pRsaPinKeyIn, pPinBlockOutStr, ucDesTypeIn, ucTimeOutIn);
				if (ret1 != 0) {
					PedException e = new PedException(ret1);
					e.saveOutput_pedVerifyCipherPin(pPinBlockOutStr);
					throw e;

				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinBlockOutStr;
	}
	
	@Deprecated
	public void pedInjectKey(byte[] keyCombined) throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.PedInjectKey(keyCombined);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PedException(99);
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	@Deprecated
	public byte[] PedGetPanBlock(byte ucMode, byte[] pAccountIn,
			byte[] pfksIdxIn, byte ucKeyIdxIn) throws PedException {
		byte[] panBlock = new byte[2048];
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.PedGetPanBlock(ucMode, pAccountIn, pfksIdxIn, (short) pfksIdxIn.length,
						panBlock, ucKeyIdxIn);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PedException(99);
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return panBlock;
	}

	/**
	 * regenerate pin block
	 * parameter
	 *   ucSrcMode: Interface operation mode:1: plain key; 2: encryption key
	 *              ,if no need to switch the mode, just dataIn 0
	 *   eSrcKeyInfo: Key information,refer to {@link ST_KEY_INFO}
	 *   eSrcKcvInfo: KCV information,refer to {@link ST_KCV_INFO}
	 *   pIpekOutStr: Pik PinBlock
	 *   pDataIn: buffer that receives the regenerated pin block
	 *   pDstPinBlockOut: passed to the PED as is
	 * @return pDataIn holding the regenerated pin block
	 * @throws PedException
	 */
	public byte[] pedReGenPinBlock(byte ucSrcMode, ST_KEY_INFO eSrcKeyInfo,
			ST_KCV_INFO eSrcKcvInfo, byte[] pIpekOutStr,
			byte[] pDataIn, byte pDstPinBlockOut ) throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedReGenPinBlock(ucSrcMode,eSrcKeyInfo, eSrcKcvInfo,pIpekOutStr, pDataIn, pDstPinBlockOut);
				if(ret != 0){
					PedException e = new PedException(ret);
					if(pDataIn != null){
						e.saveOutput_pedReGenPinBlock(pDataIn);
					}
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pDataIn;
	}

	/**
	 * write key variants
	 * parameter
	 *    ucGroupIndexIn {@link #PED_TLK}, {@link #PED_TMK},
	 *    	 {@link #PED_TPK}, {@link #PED_TAK}，{@link #PED_TDK}
	 *    ucKeyIdxIn 1~100 is session key index,0 means
	 *    	 oversea transaction key. TLK and TDK please input index 1
	 *    ucReservedIn reserve
	 *    pKeyInKey The key you use to encrypt session key when injecting into POS。
	 *    	 While injecting TLK, it must be in plaintext. Supporting single band
	 *    	 or double band Triple DES calculation key.。
	 *    pKcvInfo KCV information,refer to {@link ST_KCV_INFO}
	 * @throws PedException
	 */
	public void pedWriteKeyVar(byte ucGroupIndexIn, byte ucKeyIdxIn, byte ucReservedIn, byte[] pKeyInKey, ST_KCV_INFO pKcvInfo)
	throws PedException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteKeyVar(ucGroupIndexIn,ucKeyIdxIn, ucReservedIn, pKeyInKey, pKcvInfo);
				if(ret != 0){
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	public class DukptDesOutput {

		public byte[] dataOut = null;
		public byte[] ksnOut = null;

		public DukptDesOutput(int len) {
			dataOut = new byte[len];
			ksnOut = new byte[10];// 10bytes;
		}
	}
	
	/**
	 * DUKPT calculate DES
	 * 
	 * @param ucGroupIndexIn
	 *            : 0：encrypted   1：decrypted
	 * @param ucKeyIndexIn
	 *            : 0~9
	 * @param pKSNIn
	 *            : Input Pointer of KSN，it can be null
	 * @param pDataIn
	 *            : Input data
	 * @param ucOption
	 *            : 1 means to increase KSN 0 means no change to KSN The first
	 *            use before adding,other do not adding.
	 * @return : encryption/decryption result
	 * @throws PedException
	 */
	public DukptDesOutput pedDukptDes(byte ucGroupIndexIn, byte ucKeyIndexIn,
			byte[] pKSNIn, byte[] pDataIn, byte ucOption) throws PedException {

		if (pDataIn == null) {
			throw new PedException(98, "DataIn cannot be null.");
		}

		short usLengthIn = (short) pDataIn.length;
		DukptDesOutput dukptDesOutput = new DukptDesOutput(pDataIn.length);

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedDukptDes(ucGroupIndexIn, ucKeyIndexIn, pKSNIn, usLengthIn,
						pDataIn, dukptDesOutput.dataOut, dukptDesOutput.ksnOut, ucOption);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return dukptDesOutput;
	}

	/**
	 * DUKPT data encrypt/decrypt
	 * 
	 * @param ucGroupIndexIn
	 *            : 0：encrypt 1：decrypt
	 * @param ucKeyIndexIn
	 *            : 0~9
	 * @param pKSNIn
	 *            : Input pointer of KSN,it can be null.If it isn't null,here
	 *            need to input 18bytes: 8bytes of encryption result+10bytes KSN
	 * @param pDataIn
	 *            : Calculated data
	 * @param ucOption
	 *            : 8：Encrypt request messageValue:0x80 ;O: Decrypt response
	 *            messageValue:0x00;
	 * @return : encryption/decryption result
	 * @throws PedException
	 */
	public DukptDesOutput pedDukptDataCalc(byte ucGroupIndexIn,
			byte ucKeyIndexIn, byte[] pKSNIn, byte[] pDataIn, byte ucOption)
			throws PedException {

		if (pDataIn == null) {
			throw new PedException(98, "DataIn cannot be null.");
		}

		short usLengthIn = (short) pDataIn.length;
		DukptDesOutput dukptDesOutput = new DukptDesOutput(pDataIn.length);

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedDukptDataCalc(ucGroupIndexIn, ucKeyIndexIn, pKSNIn,
						usLengthIn, pDataIn, dukptDesOutput.dataOut,
						dukptDesOutput.ksnOut, ucOption);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return dukptDesOutput;
	}
	
	public class SM2KeyPairOutput {
		public byte[] pubKey = null; //64 bytes
		public byte[] pvtKey = null; //32 bytes

		public SM2KeyPairOutput() {
			pvtKey = new byte[32];
			pubKey = new byte[64];
		}
	}
	
	/**
	 * Generate SM2 key pair
	 * 
	 * @param keyID
	 * 			: SM2 sub key ID , 2B, big-endian, 0 is default.
	 * @return : SM2KeyPairOutput	containing public and private
	 * @throws PedException
	 */
	public SM2KeyPairOutput pedGenSM2KeyPair(short keyID)
			throws PedException {
		SM2KeyPairOutput output = new SM2KeyPairOutput();
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGenSM2KeyPair(output.pvtKey, output.pubKey, keyID);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return output;
	}
	
	/**
	 * derive key, the algorithm is SMS4
	 * 
	 * @param ucInhibitionRead
	 * 			: Forbid reading enc key
	 * 			  while ucCipherId=0xff ,this para is invalid
	 * @param ucSrcCipherId
	 * 			: src key id , sm2 0~3 , sm4 0~19 ,0xff means src key is keyValue parameter
	 * @param ucSrcKeyId
	 * 			: if ucSrcCipherId=0xff here is src key value(16B), else it's src key index
	 * @param ucDstCipherId
	 * 			: ipek enc key ID, sm2 0~3 , sm4 0~19
	 * @param ucDstKeyId
	 * 			: target key
	 * @param keyValue
	 * 			: if ucSrcKeyId make 0xff , here is src key value , else keyValue here is enc key,here is not used
	 * @throws PedException
	 */
	public void pedDeriveKeyEx(
				byte ucInhibitionRead,
				byte ucSrcCipherId,
				byte ucSrcKeyId,
				byte ucDstCipherId,
				byte ucDstKeyId,
				byte[] keyValue)
			throws PedException {
		if (keyValue == null) {
			throw new PedException(98,"keyValue cannot be null.");
		}
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedDeriveKeyEx(ucInhibitionRead, ucSrcCipherId, ucSrcKeyId, ucDstCipherId, ucDstKeyId, keyValue);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	/**
	 * write the SM2 key
	 * 
	 * @param ucKeyType
	 * 			: 0：PED_VPVT_KEY(SM2 private key)
	 * 			  1：PED_SIG_PUB_KEY(SM2 public key for signature)
	 * 			  2：PED_ENC_PUB_KEY(SM2 public key for encryption)
	 * @param ucKeyIndex
	 * 			: index of sm2 key will be write the key
	 * @param keyValue
	 * 			: value of sm2 
	 * @throws PedException
	 */
	public void pedWriteSM2Key(
			byte ucKeyType,
			byte ucKeyIndex,
			byte[] keyValue)
					throws PedException {
		if (keyValue == null) {
			throw new PedException(98,"keyValue cannot be null.");
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteSM2Key(ucKeyType, ucKeyIndex, keyValue);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	/**
	 * write the SM2 key with cipher
	 * 
	 * @param ucCipherType
	 * 			: cipher type, 	0：PED_TPK
	 * 							1：PED_TAK 
	 * 							2：PED_TLK  
	 * 							3：PED_TDK  
	 * 							4：PED_TMK  
	 * 							5：PED_TIK
	 * @param ucCipherIndex
	 * 			: index of key which is used to decrypt the cipher text
	 * @param ucKeyType
	 * 			: 0：PED_VPVT_KEY(SM2 private key)
	 * 			  1：PED_SIG_PUB_KEY(SM2 public key for signature)
	 * 			  2：PED_ENC_PUB_KEY(SM2 public key for encryption)
	 * @param ucKeyIndex
	 * 			: index of sm2 key 
	 * @param keyValue
	 * 			: Cipher
	 * @throws PedException
	 */
	public void pedWriteSM2CipherKey(
			byte ucCipherType,
			byte ucCipherIndex,
			byte ucKeyType,
			byte ucKeyIndex,
			byte[] keyValue)
					throws PedException {
		if (keyValue == null) {
			throw new PedException(98,"keyValue cannot be null.");
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteSM2CipherKey(ucCipherType, ucCipherIndex, ucKeyType, ucKeyIndex, keyValue);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	/**
	 * SM2 signaturs
	 * 
	 * @param ucSigID
	 * 			: The Signature ID of SM2 private key which is loaded in KME)
	 * @param ucSigMode
	 * 			: 0:SM2 sign  1:SM3 the hash first and then sign   2:RFC6979 will generate the K, then sign
	 * @param pucData
	 * 			: input data to sign
	 * @param pID
	 * 			: length<=128
	 * @return : signature,include r and s
	 * @throws PedException
	 */
	public byte[] pedSM2Sign(
			byte ucSigID,
			byte ucSigMode,
			byte[] pucData,
			byte[] pID)
					throws PedException {
		if ((pucData == null) || (pID == null)) {
			throw new PedException(98);
		}
		byte[] pucSignature = new byte[64];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSM2Sign(ucSigID, ucSigMode, pucData, pID, pucSignature);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucSignature;
	}
	
	/**
	 * SM2 verification
	 * 
	 * @param ucPubID
	 * 			: The Publicy ID of SM2 private key which is loaded in KME) 
	 * @param pucHash
	 * 			: Return by SM2Sign, the data to verify 
	 * @param ppucExPubkey
	 * 			: external pubkey, 64B(Px||Py)
	 * @param pucSign
	 * 			: signature to be verified
	 * @throws PedException
	 */
	public void pedSM2Verify(
			byte ucPubID,
			byte[] pucHash,
			byte[] ppucExPubkey,
			byte[] pucSign)
					throws PedException {
		if ((pucHash == null) || (ppucExPubkey == null) || (pucSign == null)) {
			throw new PedException(98);
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSM2Verify(ucPubID, pucHash, ppucExPubkey, pucSign);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	private class SM2RecoverOutput {
		//this is returned by calling function
		public short[] outputLen = null;		
		public byte[] output 	 = null;

		public SM2RecoverOutput() {
			output = new byte[1024];
			outputLen = new short[1];
		}
	}
	
	/**
	 * SM2 key derivation
	 * 
	 * @param ucKeyID
	 * 			:The Keyidx of SM2 private key which is loaded in KME)	
	 * @param pucDataIn
	 * 			: the input data of SM2 operation
	 * @param ucNeedKDF
	 *    		: 1:need kdf to derivated aes key
	 * 			  0：not derve key , just calculate SM2 value as c1 in pboc
	 * @return : result
	 * @throws PedException
	 */
	public byte[] pedSM2Recover(
			byte ucKeyID,
			byte[] pucDataIn,
			byte ucNeedKDF)
					throws PedException {
		if (pucDataIn == null) {
			throw new PedException(98,"input cannot be null");
		}
		if ((ucNeedKDF!=1)&&(ucNeedKDF!=0))
		{
			throw new PedException(-321);
		}
		short usDataLen = (short) pucDataIn.length; 

		SM2RecoverOutput sm2RecoverOutput = new SM2RecoverOutput();
		byte[] result=null;
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSM2Recover(ucKeyID, pucDataIn, usDataLen, sm2RecoverOutput.output, sm2RecoverOutput.outputLen, ucNeedKDF);
				if (ret != 0) {
					throw new PedException(ret);
				}
				result=new byte[sm2RecoverOutput.outputLen[0]];
				System.arraycopy(sm2RecoverOutput.output, 0, result, 0, sm2RecoverOutput.outputLen[0]);

			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return result;
	}
	
	/**
	 * SM3 calculation
	 * 
	 * @param pucDataIn
	 * 			: the input data, use byte to save string 
	 * @param ucIsEnding
	 * 			: 0：delay to add terminators，1：single,multi end,add terminators
	 * @return : result
	 * @throws PedException
	 */
	public byte[] pedSM3(
			byte[] pucDataIn,
			byte ucIsEnding)
					throws PedException {
		if (pucDataIn == null) {
			throw new PedException(98,"input cannot be null");
		}
		byte[] pucDataOut = new byte[32];
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSM3(pucDataIn, pucDataOut, ucIsEnding);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}
	
	/**
	 * SM4 calculation
	 * 
	 * @param ucKeyID
	 * 			: key index
	 * @param pIv
	 * 			: when calculating with cbc, set iv here
	 * @param pucDataIn
	 * 			: the input data
	 * @param ecb_cbc
	 * 			: 0：ecb 	1：cbc
	 * @return : result
	 * @throws PedException
	 */
	public byte[] pedSM4(
				byte ucKeyID,
				byte[] pIv,
				byte[] pucDataIn,
				byte ecb_cbc)
					throws PedException {
		if (pucDataIn == null) {
			throw new PedException(98,"input cannot be null");
		}
		byte[] pucDataOut = new byte[pucDataIn.length];

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedSM4(ucKeyID, pIv, pucDataIn, pucDataOut, ecb_cbc);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}
	
	/**
	 * calculate sm4 mac
	 * 
	 * @param ucAlgID
	 * 			: 0:x919, 1:sec9, 	3:cbc
	 * @param pIv[16]
	 * 			: when calculating with cbc, set iv here
	 * @param pucDataIn
	 * 			: the data that need calculating
	 * @param ucMacFunc
	 * 			: 1 gives a 32 byte result, otherwise 16 bytes
	 * @return : result
	 * @throws PedException
	 */
	public byte[] pedGetMacSM(
			byte ucAlgID,
			byte[] pIv,
			byte[] pucDataIn,
			byte ucMacFunc)
				throws PedException {
		byte[] pucOutput = new byte[16];//x919
		if (pucDataIn == null) {
			throw new PedException(98);
		}
		if (ucMacFunc==1)
		{
			pucOutput = new byte[32];//sec9
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetMacSM(ucAlgID,pIv, pucDataIn, pucOutput,ucMacFunc);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucOutput;
	}
	
	/**
	 * Get pin block with SM4
	 * 
	 * @param ucGroupIndexIn
	 * 			: key type
	 * @param pExpPinLenInStr
	 * 			: For the emv offline, input \a : 0x0a,0x0b,0x0c, others
	 * 			  cannot input \a
	 * @param pAccountIn
	 * 			: Null(only supports plaintext pin)
	 * @param ucKeyIdxIn
	 * 			: 1~100
	 * @param ucPinBlockFormatIn
	 * 			: Input format, Support plaintext，ANSI9564，ISO0、9564 or 09564-3
	 * @return : PinBlock result
	 * @throws PedException
	 */
	public byte[] pedGetPinBlockSM4( byte ucGroupIndexIn, String pExpPinLenInStr,
			byte[] pAccountIn, byte ucKeyIdxIn, int ucPinBlockFormatIn)throws PedException {	
		byte[] pExpPinLenIn = null;
		byte[] pPinBlockOutStr = new byte[16];

		if (pExpPinLenInStr == null) {
			throw new PedException(98, "ExpPinLenInSM4 cannot be null or an empty string.");
		}

		String length = pExpPinLenInStr + '\u0000';
		pExpPinLenIn = length.getBytes();

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetPinBlockSM4(ucGroupIndexIn, pExpPinLenIn,
						pAccountIn, pPinBlockOutStr, ucKeyIdxIn,
						ucPinBlockFormatIn);

				if (ret != 0) {
					PedException e = new PedException(ret);
					e.saveOutput_pedGetPinBlock(pPinBlockOutStr);
					throw e;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pPinBlockOutStr;		
	}
	
	/**
	 * set keyboard layout mode 
	 * 
	 * @param value
	 * 			: 0:sub mode
	 * 			  1:unitary mode
	 * @throws PedException
	 */
	public void pedSetKeyBoardLayoutMode(byte value) throws PedException {
		if((value != 0) && (value != 1)){
			throw new PedException(98);
		}
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.setKeyboardLayoutMode(value);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}	
		
	/**
	 * ID card random keys
	 * 
	 * @param ucKeyIdxIn
	 * 			: id key index
	 * @param initVector
	 * 			: iv length must be equal to 16byte
	 * @param pucDataIn
	 * 			: input data
	 * @param ucCalculateMode
	 * 			: decryption algorithm mode
	 * @return : result
	 * @throws PedException
	 */
	public byte[] pedIdKeyCalc( byte ucKeyIdxIn, byte[] initVector, byte[] pucDataIn, byte ucCalculateMode) throws PedException {
		
		if(ucCalculateMode!=1&&ucCalculateMode!=3){
			throw new PedException(98, "Mode is invalid");
		}
		if(ucCalculateMode==3&&(initVector==null || initVector.length!=16)){
			throw new PedException(98, "Initvector is invalid");
		}
		if(pucDataIn==null){
			throw new PedException(98, "DataIn cannot be null.");
		}

		int dataInLen = pucDataIn.length;
		byte[] pucDataOut = new byte[dataInLen];
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedIdKeyCalc( ucKeyIdxIn, initVector, pucDataIn, pucDataOut, ucCalculateMode);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}	
	
	/**
	 * Calculate AES
	 * 
	 * @param ucModeIn
	 *            : mode
	 * @param ivIn
	 *            : init vector
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : key index
	 * @return : AES result
	 * @throws PedException
	 */
	public byte[] pedCalcAes(byte ucModeIn, byte[] ivIn, byte[] pucDataIn, byte ucKeyIdxIn) throws PedException {	
		if (pucDataIn == null)
		{
			throw new PedException(98, "DataIn cannot be null.");
		}
		
		int dataInLen = pucDataIn.length;
		byte[] pucDataOut = new byte[dataInLen]; 
		
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCalcAes(ucModeIn, ivIn, pucDataIn, pucDataOut, ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}	
	/**
	 * custom keyboard layout 
	 * 
	 * @param layoutInfo
	 * 			: array length must be at least 256 bytes
	 * 			value: 0x00-0x09 means  0-9;
	 * 			0x0a means 00; 0x0b means .;
	 * 			0x0c means cancel; 0x0d means clear; 0x0e means enter
	 * @return : 10 byte layout output, or null if the device manager call fails
	 * @throws PedException
	 */
	public byte[] pedSetCustomKeyBoardLayout(byte[] layoutInfo) throws PedException {
		if(layoutInfo==null||layoutInfo.length<256){
			throw new PedException(98, "layoutInfo is invalid");
		}
		
		byte[] pKeyLayoutOut = new byte[10];
		try {
			IPaxDeviceManager binder=MiscSettings.getPDMBinder();
			if(binder==null){
				throw new PedException(99);
			}else {
				try {
					binder.setBoardLayoutInfo(layoutInfo);
				} catch (RemoteException e) {
					
					e.printStackTrace();
					return null;
				}
				int ret = OsPaxApi.setCustomKeyLayout(layoutInfo, pKeyLayoutOut);
				if (ret != 0) {
					throw new PedException(ret);
				}
				return pKeyLayoutOut;
			}
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw PedException.getPedException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedException(100);
		}
	}
	
	/**
	 * clear transystem key
	 * @throws PedException
	 */
	public void pedTrsysEraseKeys() throws PedException {
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TrsysEraseKeys();
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}	
	
	/**
	 *read transystem  rsa public key
	 *@return rsa public key
	 * @throws PedException
	 */
	public ST_RSA_KEY pedTrsysReadRsaPubKey() throws PedException {
		
		ST_RSA_KEY value = new ST_RSA_KEY();
		byte[] bytes = value.serialToBuffer();
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TrsysReadRsaPubKey(bytes);
				value.serialFromBuffer(bytes);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return value;
	}	
	
	/**
	 *generate  transystem  rsa key
	 *@param  ucKeyType       
	 * 				:  key type
	 *@param  ucKeyIdx        
	 * 				:  key index
	 *@param  ucBlockFlag    
	 * 				:  RSA block flag
	 * @param  uiKeyLen       
	 * 				:  key length
	 *@param flag      
	 *          key calculation flag 1:RSA  2:Signature  3:rsa&signature
	 * @throws PedException
	 */
	public void pedTrsysGenRsaKey(byte ucKeyType, byte ucKeyIdx, byte ucBlockFlag, short uiKeyLen, byte flag) throws PedException {
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TrsysGenRsaKey(ucKeyType,ucKeyIdx, ucBlockFlag, uiKeyLen, flag);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}	
	/**
	 *write transystem rsa certificate
	 *param pCertIn
	 *  	: rsa certificate data
	 * @throws PedException
	 */
	public void pedTrsysWriteRsaCert(byte[] pCertIn) throws PedException {
		
		if(pCertIn==null||pCertIn.length > 2048){
			throw new PedException(98);
		}
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TrsysWriteRsaCert(pCertIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 *read transystem rsa certificate
	 *@return buf  
	 *	:rsa certificate buf
	 * @throws PedException
	 */
	public byte[] pedTrsysReadRsaCert() throws PedException {
		int len = 1024*4;
		byte[] buf = new byte[len];
		
		synchronized (mRpcClient.mLock) {
			try {
				len = OsPaxApi.TrsysReadRsaCert(buf);
				if (len > 0 && len <= buf.length) {
					byte[] cert = new byte[len];
					System.arraycopy(buf, 0, cert, 0, len);
					return cert;
				} else {
					throw new PedException(len);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}

	}	
	
	/**
	 *write transystem rsa protect key
	 *@param  pProtectKey 
	 * 	:  rsa protect key
	 * @throws PedException
	 */
	public void pedTrsysWriteRsaProtectKey(ST_RSA_KEY pProtectKey) throws PedException {
		
		if(pProtectKey ==null){
			throw new PedException(-401);
		}
		
		byte[] bytes = pProtectKey.serialToBuffer();
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.TrsysWriteRsaProtectKey(bytes);
				pProtectKey.serialFromBuffer(bytes);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}
	
	/**
	 *write transystem key encrypted with rsa
	 *@param  pSymmetricKey 
	 * 	:  rsa symmetric key
	 * @param keyType
	 *   : input the type of key to store
	 * @param keyIdx
	 *   : input the index of the key to store
	 * @param  keyLen
	 * 	:  key length
	 * @param pSystemID 
	 * 	:  key SystemID
	 * @param obtainSystemID        
	 * 	:  obtain SystemID
	 * @param  pVersion
	 * 	:  remote version
	 * @throws PedException
	 */
	public void pedTrsysWriteKeyEncryptedRsa(byte[] pSymmetricKey, int keyType, int keyIdx, 
			int keyLen, byte[] pSystemID, byte[] obtainSystemID, byte[] pVersion) throws PedException {
			
			if(pSymmetricKey ==null || pSymmetricKey.length > 256){
				throw new PedException(98);
			}
			
			synchronized (mRpcClient.mLock) {
				try {
					int ret = OsPaxApi.TrsysWriteKeyEncryptedRsa(pSymmetricKey, keyType, keyIdx, keyLen, pSystemID, obtainSystemID, pVersion);
					if (ret != 0) {
						throw new PedException(ret);
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					throw PedException.getPedException(e.getMessage());
				} catch (UnsatisfiedLinkError e) {
					throw new PedException(100);
				}
			}
		}
	
	/**
	 *write multiple type of key to KMS
	 *@param  stKeyInfo
	 * 	:  ST_KEY_INFO_EX
	 * @param stKcvInfo
	 *   : ST_KCV_INFO
	 * @throws PedException
	 */
	public void pedWriteKeyMultAlg(ST_KEY_INFO_EX stKeyInfo, ST_KCV_INFO stKcvInfo) throws PedException {
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedWriteKeyMultAlg(stKeyInfo, stKcvInfo);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}	
	
	
	/**
	 * custom keyboard layout
	 * 
	 * @param layoutInfo
	 *          : array length must be at least 256 bytes
	 *          value: 0x00-0x09 means  0-9;
	 *           0x0a means 00; 0x0b means .;
	 *           0x0c means cancel; 0x0d means clear; 0x0e means enter
	 * return 		 pKeyLayoutOut must be 10 byte           
	 * @throws PedException
	 */
	public byte[] pedSetCustomKeyBoardLayoutOnce(byte[] layoutInfo) throws PedException {
		if (layoutInfo == null || layoutInfo.length < 256) {
			throw new PedException(98, "layoutInfo is invalid");
		}
		
		byte[] pKeyLayoutOut = new byte[10];
		try {
			int ret = OsPaxApi.setCustomKeyLayoutOnce(layoutInfo, pKeyLayoutOut);
			if (ret != 0) {
				throw new PedException(ret);
			}
			return pKeyLayoutOut;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw PedException.getPedException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new PedException(100);
		}
	}
	
	private class ST_DATE {
		public byte day;
		public byte month;
		public short year;

		public byte[] serialToBuffer() {
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			((Buffer) buffer).clear();
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			buffer.putShort(year);
			buffer.put(month);
			buffer.put(day);
			((Buffer) buffer).flip();

			byte[] bs = new byte[buffer.limit()];
			buffer.get(bs);
			return bs;
		}

		public void serialFromBuffer(byte[] bs) {
			ByteBuffer buffer = ByteBuffer.wrap(bs);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			year = buffer.getShort();
			month = buffer.get();
			day = buffer.get();
		}
	}

	/**
	 * get hmac salt
	 *
	 * @param type
	 *          : hmac salt index
	 * @throws PedException
	 * @return salt and its date, date format "mm/dd/yyyy"
	 */
	public SALT_INFO pedGetSaltAttr(int type) throws PedException {
		byte[] salt = new byte[32];
		int saltLen[] = new int[1];
		ST_DATE date = new ST_DATE();
		byte[] pDate = date.serialToBuffer();
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedGetSaltAttr(type, salt, saltLen, pDate);
				if (ret != 0) {
					Log.e(TAG, "ret=" + ret);
					throw new PedException(ret);

				}
				date.serialFromBuffer(pDate);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}

		byte[] value0 = Arrays.copyOf(salt, saltLen[0]);
		String value1 = String.format(Locale.getDefault(), "%02d/%02d/%d", date.month, date.day, date.year);

		return new SALT_INFO(value0, value1);
	}

	/**
	 * calcul Hmac
	 * @param saltIdx
	 * 			:salt Index
	 * @param data
	 * 			:input data
	 * @param algLen
	 * 			:hmac algorithm:
	 *			1  HMAC-SHA1
	 *			2  HMAC-SHA256
	 *			3  HMAC-SHA384
	 *			4  HMAC-SHA512
	 *			5  HMAC-SM3
	 * @throws PedException
	 */
	public byte[] pedCalcHMAC (int saltIdx,  byte[] data,  int algLen) throws PedException {
        byte[] result = new byte[64];
        int resultLen[] = new int[1];

		if (data == null){
			throw new PedException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCalcHMAC(saltIdx,  data, data.length, algLen,  result, resultLen);
				if (ret != 0) {
					Log.e(TAG, "ret=" + ret);
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return Arrays.copyOf(result, resultLen[0]);
    }

	/**
	 * set keyboard type
	 * @param keyBoardType
	 * 			:the keyBoardType 0,1,2
	 * @throws PedException
	 */
    public void pedSetKeyBoardType(int keyBoardType) throws PedException {
        if (keyBoardType != 0 && keyBoardType != 1 && keyBoardType != 2){
            throw new PedException(98);
        }
        synchronized (mRpcClient.mLock) {
            try {
                int ret = OsPaxApi.PedSetKeyBoardType(keyBoardType);
                if (ret < 0) {
                    Log.e(TAG, "ret=" + ret);
                    throw new PedException(ret);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

	/**
	 * get keyboard type
	 */
    public int pedGetKeyBoardType() throws PedException {
		int ret=-1;
        synchronized (mRpcClient.mLock) {
            try {
                ret = OsPaxApi.PedGetKeyBoardType();
                if (ret < 0) {
                    Log.e(TAG, "ret=" + ret);
                    throw new PedException(ret);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
		return ret;
    }

	/**
	 * Calculate DES
	 *
	 * @param ucModeIn
	 *            : {@link PedManager#ENCRYPT},
	 *            {@link PedManager#DECRYPT}
	 *
	 * @param ivIn
	 * 			: init vector, 8 bytes or null
	 * @param pucDataIn
	 *            : Data input
	 * @param ucKeyIdxIn
	 *            : 1~100
	 * @return : DES result
	 * @throws PedException
	 */
	public byte[] pedCalcDesExMode(byte ucModeIn, byte[] ivIn, byte[] pucDataIn, byte ucKeyIdxIn) throws PedException {

		if (pucDataIn == null) {
			throw new PedException(98,"DataIn cannot be null.");
		}
		
		if(ivIn != null && ivIn.length != 8){
			throw new PedException(98);
		}

		int dataInLen = pucDataIn.length;
		byte[] pucDataOut = new byte[dataInLen];
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCalcDesExMode(ucModeIn, ivIn, pucDataIn, pucDataOut, ucKeyIdxIn);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}

	/**
	 * M1 authority command
	 *
	 * @param mode
	 * 			: mode
	 * @param blockNo
	 * 			: m1 block number
	 * @param keyIndex
	 * 			: key index
	 * @param cmd
	 * 			: m1 cmd buffer
	 * @throws PedException
	 */
	public void pedCmdM1Authority(byte mode, byte blockNo, byte keyIndex, byte[] cmd) throws PedException {

		if(cmd == null ){
			throw new PedException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedCmdM1Authority(mode, blockNo, keyIndex, cmd);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Inject a key block
	 *
	 * @param encryptedKeyBlock
	 * 			: encryptedKeyBlock
	 * @throws PedException
	 */
	public void pedInjectKeyBlock(byte[] encryptedKeyBlock) throws PedException {

		if(encryptedKeyBlock == null){
			throw new PedException(98);
		}

		int ret = 99;
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.PedInjectKeyBlock(encryptedKeyBlock, encryptedKeyBlock.length);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new PedException(ret);
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Erase the key from the PED
	 *
	 * @param groupIndex
	 * 			:groupIndex key type
	 * @param keyIndex
	 * 			:key index
	 * @throws PedException
	 */
	public void pedEraseKey(byte groupIndex, byte keyIndex) throws PedException {

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedEraseKey(groupIndex, keyIndex);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * Read paxca status
	 *
	 * @param ucMode
	 * 			:The mode to output data. 0：Read out the paxca key; 1：Read out the nCA;
	 * 			 2：Read out the nCA option and store as big endian;
	 * 			 3：Read out the unshielded information of nCA；
	 * @return : output data
	 * @throws PedException
	 */
	public byte[] pedPaxCaRead(byte ucMode) throws PedException{
		short[] len = {2048};
		byte[] pucDataOut = new byte[len[0]];
		
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedPaxCaRead(ucMode, len, pucDataOut);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		byte[] result=Arrays.copyOf(pucDataOut,len[0]);
 		return result;
	}

	/**
	 * decrypt data that encrypted by paxca
	 *
	 * @param ucEncMode
	 * 			:encrypt mode
	 * @param ucEncData
	 * 			:Key index
	 * @param pucDataIn
	 * 			:the data to be decrypted
	 * @return : decrypt data
	 * @throws PedException
	 */
	public byte[] pedPaxCaRecover(byte ucEncMode, byte ucEncData, byte[] pucDataIn) throws PedException {

		if (pucDataIn == null) {
			throw new PedException(98,"DataIn cannot be null.");
		}
		short usInLen = (short) pucDataIn.length;
		byte[] pucDataOut = new byte[256];

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedPaxCaRecover(ucEncMode, ucEncData, usInLen, pucDataIn, pucDataOut);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
		return pucDataOut;
	}

	/**
	 * inject the encrypted key
	 * @param pucDataIn
	 * 			:cyphertext & keyinfo
	 * @param ucRkiMode
	 * 			:rki mode
	 * @throws PedException
	 */
	public void pedRkiInjectKey(byte[] pucDataIn, byte ucRkiMode) throws PedException {

		if(pucDataIn == null ){
			throw new PedException(98);
		}

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedRkiInjectKey(pucDataIn, ucRkiMode);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

	/**
	 * customized pin input
	 * @param pAccount
	 * 			:Pan info
	 * @param pTitle
	 * 			:title info
	 * @param pMessage1
	 *		    :first display info
	 * @param pMessage2
	 *		    :second display info
	 * @param pMessage3
	 *		    :third display info
	 * @param line_X
	 *          :x position
	 * @param line_Y
	 *          :y position
     * @throws PedException
	 */
	public void pedStartPinInput(String pAccount, String pTitle, String pMessage1,String pMessage2, String pMessage3,int line_X, int line_Y) throws PedException {

		if(pAccount == null || pTitle == null || pMessage1 == null || pMessage2 == null){
			throw new PedException(98);
		}

		String s1 = pAccount + '\u0000';
		String s2 = pTitle + '\u0000';
		String s3 = pMessage1 + '\u0000';
        String s4 = pMessage2 + '\u0000';
        String s5 = pMessage3 + '\u0000';
		byte[] pAccountStr =  s1.getBytes();
		byte[] pTitleStr 	 =  s2.getBytes();
		byte[] ppMessage1 =  s3.getBytes();
        byte[] ppMessage2 =  s4.getBytes();
        byte[] ppMessage3 =  s5.getBytes();

		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.PedStartPinInput(pAccountStr,  line_X,  line_Y,
						pTitleStr, ppMessage1,ppMessage2,ppMessage3);
				if (ret != 0) {
					throw new PedException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw PedException.getPedException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new PedException(100);
			}
		}
	}

    /**
     * customized pin input
	 * 1、maxlen < minlen
	 * 2、minlen=0&& maxlen=0,user can input 0 key press to simulate a bypass
	 * 3、minlen=255&& maxlen=255,user input wont change the "******" display
     *
     * @param minlen
	 *			:user min input length
     * @param maxlen
	 *          :user max input length
     * @param pTitle
	 *          :title info
     * @param prompt
	 *          :prompt for useful
     * @param keyIdx
	 *			keyIdx:key info for pin block encryption
     * @param algo
	 *          :algorithm, 1 gives a 16 byte pin block, otherwise 8 bytes
     * @param timeout_ms
	 *          :input timeout
     * @return pSrcPinBlockOut
	 *			:pin block cipher text
     * @throws PedException
     */
    public byte[] pedGetPinInput(int minlen, int maxlen, String pTitle, String prompt, byte keyIdx,
								 int algo, int timeout_ms) throws PedException {


        if (TextUtils.isEmpty(pTitle)) {
            throw new PedException(98);
        }

		byte[] pinBlock;

		if(algo == 1){
			pinBlock = new byte[16];
		}
		else{
			pinBlock = new byte[8];
		}

		if(TextUtils.isEmpty(prompt)){
			prompt = "";
		}

		String s1 = pTitle + '\u0000';
		byte[] pTitleStr = s1.getBytes();

		String s2 = prompt + '\u0000';
		byte[] pPrompt = s2.getBytes();

        synchronized (mRpcClient.mLock) {
            try {
                int ret = OsPaxApi.PedGetPinInput(minlen,maxlen, pTitleStr, timeout_ms, algo,pPrompt,keyIdx,pinBlock);
                if (ret != 0) {
                    throw new PedException(ret);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        return pinBlock;
    }

	@Override
	public void finalize() throws PedException {
		try {
			if (mRpcClient != null) {
				System.out.println("PedManager finalize()");
				RpcClient.synManagersStatus(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				PedManager.uniqueInstance = null;
				super.finalize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PedException(99);
		}
	}
}
