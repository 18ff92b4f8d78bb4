/*
 * Exposes key-management, MAC, DES, PIN-block and identifier operations of the PED through a
 * singleton whose operation methods each forward their arguments to a matching static call in
 * OsPaxApi. Every such call runs inside synchronized(mRpcClient.mLock), so calls made through this
 * manager are serialized on the lock held by the RpcClient obtained in the constructor. Output
 * buffers are allocated here, either at fixed sizes (3, 8, 512 or 2048 bytes) or sized from the
 * inputs, then filled by the native side and returned. ST_RSA_KEY arguments travel as a serialized
 * byte buffer that is read back into the object after the call. A native status of 0 means success
 * and any other value becomes a PedException with that code, except in bgPedReadCipherPKtcu, which
 * accepts any non-negative result; an IOException is mapped through PedException.getPedException
 * and a missing native method becomes code 100.
 */
package com.pax.api;

import android.text.TextUtils;
import android.util.Log;

import com.pax.api.model.ST_KCV_INFO;
import com.pax.api.model.ST_RSA_KEY;

import java.io.IOException;
import java.util.Arrays;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

@SuppressWarnings("deprecation")
public class PedExManager {

    /**
     * Log tag under which each IOException message is written with Log.e before it is rethrown as
     * a PedException.
     */
    private static final String TAG = "PedExManager";

    /**
     * Created lazily by getInstance and reset to null by finalize, so the first getInstance after
     * a finalize builds a fresh manager and a fresh RpcClient link.
     */
    private static PedExManager uniqueInstance;

    /**
     * Owner of mLock, the monitor that every native call here is wrapped in. It is set once in the
     * constructor and nulled by finalize, and the operation methods need it non-null because each
     * one synchronizes on its mLock field.
     */
    private RpcClient mRpcClient = null;

    /**
     * Private, so instances come only from getInstance. If the RpcClient cannot be obtained, it
     * fails with PedException(99) before anything is registered.
     */
    private PedExManager() throws PedException {

        try {
            // A PosSideException here is printed and replaced by code 99, so construction reports
            // failure through PedException like the operation methods do.
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new PedException(99);
        }

        // Registration runs only after mRpcClient is set. finalize makes the matching call with
        // false.
        RpcClient.synManagersStatus(this,true);
    }

    /**
     * Returns the cached instance when there is one. The first call, or the first after finalize,
     * runs the constructor, and a failing constructor leaves uniqueInstance null so the next call
     * tries again.
     */
    public static PedExManager getInstance() throws PedException {
        if (uniqueInstance == null) {
            uniqueInstance = new PedExManager();
        }

        return uniqueInstance;
    }

    /**
     * All three ints pass through unchanged and nothing is returned; success is signalled only by
     * the absence of an exception.
     */
    public void npPedGenRandomKey(int iRsaKeyLen, int iKeyIndexl, int iDukptGroupl)  throws PedException {
        // Holding mRpcClient.mLock for the whole native call keeps it from interleaving with any
        // other call made under the same lock.
        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.NpPedGenRandomKey(iRsaKeyLen, iKeyIndexl, iDukptGroupl);

                // Any nonzero status, positive or negative, becomes a PedException with that same
                // code. It is thrown inside the try but is not caught by the IOException or
                // UnsatisfiedLinkError handlers below, so it reaches the caller unchanged.
                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                // The IOException message is both logged and passed to getPedException, which
                // builds the PedException the caller receives.
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                // UnsatisfiedLinkError means the native entry point could not be bound. It is
                // reported as code 100 instead of escaping as an Error.
                throw new PedException(100);
            }
        }
    }

    /**
     * Rejects a null key, or a null or empty label, with code 98 before the lock is taken. The key
     * is serialized into outBuf_key, handed to the native side, and then deserialized back into
     * the same ST_RSA_KEY object, so anything the native call writes into the buffer becomes
     * visible to the caller.
     */
    public byte[] npPedExportKey(ST_RSA_KEY key, String pLabel, int iKeyType, int iKeyIndex)  throws PedException {

        if (key == null || TextUtils.isEmpty(pLabel))
            throw new PedException(98);

        byte[] outBuf_key = key.serialToBuffer();


        // The output is sized from the modulus length in bits, e.g. iModulusLen 2048 gives a
        // 256-byte array. Integer division rounds down any length that is not a multiple of 8.
        byte[] pModel = new byte[key.iModulusLen/8];
        byte[] iLabel;
        // Each path below either assigns nRet or throws, so the -1 is never checked as a result.
        int nRet = -1;

        // getBytes uses the platform default charset, so a non-ASCII label can yield more bytes
        // than characters; iLabel.length is what reaches the native side.
        iLabel = pLabel.getBytes();
        synchronized (mRpcClient.mLock) {
            try {
                // The newer entry point takes the label length as a separate int. If that entry
                // point is absent, the UnsatisfiedLinkError branch retries with the older
                // signature.
                nRet = OsPaxApi.NpPedExportKey1(outBuf_key,
                        iLabel.length, iLabel,
                        iKeyType, iKeyIndex, pModel);

            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                // Older native library: fall back to the length-prefixed label variant
                try {
                    // Builds {length, label bytes...}: a label "AB" becomes {2, 'A', 'B'}. The
                    // length is cast to a byte, so only its low 8 bits are carried.
                    byte[] useData = new byte[iLabel.length + 1];
                    useData[0] = (byte) iLabel.length;
                    System.arraycopy(iLabel, 0, useData, 1, iLabel.length);
                    nRet = OsPaxApi.NpPedExportKey(outBuf_key,
                            useData, iKeyType, iKeyIndex, pModel);
                } catch (IOException e1) {
                    Log.e(TAG, e1.getMessage());
                    throw PedException.getPedException(e1.getMessage());
                } catch (UnsatisfiedLinkError e1){
                    // Code 100 is raised only when both entry points are missing.
                    throw new PedException(100);
                }
            }
        }
        // Runs outside the lock and only when no exception was thrown. It copies the buffer back
        // into key before the status is checked, so key is updated even when nRet is nonzero.
        key.serialFromBuffer(outBuf_key);

        if (nRet != 0)
            throw new PedException(nRet);

        return pModel;
    }

    /**
     * All four values pass through. The native side fills SM2Buf and reports the number of bytes
     * it wrote in uiLen[0].
     */
    public byte[] npPedExportKeyEncByRsa(int iKeyFlag, int iRsaKeyIndex, int iPrimaryKeyIndex, byte btUsedDes ) throws PedException {
        // Single-element array used as an out parameter for the output length.
        short uiLen[] = new short[1];
        // Fixed 512-byte capacity for the native output.
        byte SM2Buf[] = new byte[512];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.NPPedExportKeyEncByRsa(iKeyFlag, iRsaKeyIndex, iPrimaryKeyIndex, btUsedDes, uiLen, SM2Buf);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        // Trims the output to the reported length, e.g. uiLen[0] = 128 returns the first 128
        // bytes, and a length of 0 returns an empty array.
        return Arrays.copyOf(SM2Buf, uiLen[0]);
    }

    /**
     * Only pKeyVar is null-checked. iKeyLen is passed separately and is not compared with
     * pKeyVar.length here.
     */
    public void npPedWriteKeyVar(int iKeyFlag, int iKeyIndex, int iKeyAttr, int iKeyLen, byte[] pKeyVar) throws PedException {

        if (pKeyVar == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.NpPedWriteKeyVar(iKeyFlag, iKeyIndex, iKeyAttr, iKeyLen, pKeyVar);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * pInData's length is derived here rather than taken from the caller, while btKeyLen is
     * forwarded as given. pCheckValue is not null-checked and is passed as is.
     */
    public void npPedWriteKey(byte btKeyFlag, byte btKeyIndex, byte btKeyValue, byte btKeyVv, byte btKeyLen,
                              byte[] pInData, byte btCheckFlag, byte[] pCheckValue) throws PedException {
        if (pInData == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                // (byte)pInData.length keeps only the low 8 bits, e.g. 16 stays 16 but 200 becomes
                // -56 as a Java byte.
                int nRet = OsPaxApi.NpPedWriteKey(btKeyFlag, btKeyIndex, btKeyValue, btKeyVv, btKeyLen,
                        pInData, (byte)pInData.length, btCheckFlag, pCheckValue);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * No argument checks are made: all four values go straight to the native call, and only the
     * status comes back.
     */
    public void npPedGenRsaKey(byte btKeyFlag, byte btRsaKeyIndex, int nRsaKeyLen, int nRsaEf) throws PedException {

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.NpPedGenRsaKey(btKeyFlag, btRsaKeyIndex, nRsaKeyLen, nRsaEf);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * pExponent and ptKcvInfo are required, while pWriteKeyData is not checked here. The exponent
     * length is cast to short, so lengths up to 32767 pass unchanged.
     */
    public void npPedWriteKeyEncByRsa(byte[] pExponent, byte btRsaEncKeyIndex, byte btWriteKeyFlag,
                                      byte btWriteKeyIndex, byte btWriteKeyLen, byte[] pWriteKeyData,
                                      ST_KCV_INFO ptKcvInfo) throws PedException {
        if (pExponent == null || ptKcvInfo == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.NpPedWriteKeyEncByRsa(pExponent, (short)pExponent.length,
                        btRsaEncKeyIndex, btWriteKeyFlag, btWriteKeyIndex, btWriteKeyLen,
                        pWriteKeyData, ptKcvInfo);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw  PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Follows the same serialize, call and deserialize cycle as npPedExportKey, with the returned
     * array sized iModulusLen/8, e.g. 1024 bits gives 128 bytes.
     */
    public byte[] wpPedGetTstKey(ST_RSA_KEY key, byte keyIndex) throws PedException {

        if (key == null)
            throw new PedException(98);

        byte[] out = new byte[key.iModulusLen / 8];

        byte[] outBuf_key = key.serialToBuffer();

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedGetTstKey(outBuf_key, keyIndex, out);
                // Deserialization happens inside the lock and before the status check, so key
                // reflects the buffer contents even when the call then throws.
                key.serialFromBuffer(outBuf_key);
                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return out;
    }

    /**
     * pKtkInfo's length is passed as an int, but pKtkMac is passed without a length.
     */
    public void wpPedLoadKtkMan(byte[] pKtkInfo, byte[] pKtkMac) throws PedException {

        if (pKtkInfo == null || pKtkMac == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedLoadKtkMan(pKtkInfo.length, pKtkInfo, pKtkMac);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Only pKtkInfo and its int length are forwarded.
     */
    public void wpPedLoadKtkSpn(byte[] pKtkInfo) throws PedException {

        if (pKtkInfo == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedLoadKtkSpn(pKtkInfo.length, pKtkInfo);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * The five byte selectors pass through unchanged, and pKeyBuf.length is supplied as an int
     * ahead of the buffer.
     */
    public void wpPedLoadMasterKeys(byte btKeyKekFlag, byte btKekIndex, byte btMkSkIndex1,
                                    byte btMkSkIndex2, byte btGroupIndex, byte[] pKeyBuf) throws PedException {
        if (pKeyBuf == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedLoadMasterKeys(btKeyKekFlag, btKekIndex, btMkSkIndex1,
                        btMkSkIndex2, btGroupIndex, pKeyBuf.length, pKeyBuf);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Both inputs are required. pMac's length is supplied, but pKeyBuf is passed without one; the
     * method returns the buffer the native side writes into.
     */
    public byte[] wpPedLoadKEK(byte btKeyKekFlag, byte btKekIndex, byte btGroupIndex,
                               byte[] pKeyBuf, byte[] pMac) throws PedException {

        if (pKeyBuf == null || pMac == null)
            throw new PedException(98);
        // The fixed 8-byte output is allocated zeroed and returned whole on success.
        byte[] outBuf_key = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedLoadKEK(btKeyKekFlag, btKekIndex, btGroupIndex,
                        pKeyBuf, pMac.length, pMac, outBuf_key);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return outBuf_key;
    }

    /**
     * All four arrays must be non-null. Only pKcv's length is passed, and pKeyIndexData goes
     * through as a two-dimensional array.
     */
    public void wpPedRollKeys(byte[] pKeyLen,byte[] pKeyIndex,byte[][] pKeyIndexData,byte[] pKcv) throws PedException {
        if (pKeyLen == null || pKeyIndex == null || pKeyIndexData == null || pKcv == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedRollKeys(
                        pKeyLen, pKeyIndex, pKeyIndexData, pKcv.length, pKcv);
                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Reads into a fresh zeroed 8-byte array and returns it whole on status 0.
     */
    public byte[] wpPedReadPpid(byte keyIndex) throws PedException {
        byte[] ppid = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedReadPpid(keyIndex, ppid);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return ppid;
    }

    /**
     * ppid is forwarded without its length, so its size is not checked here.
     */
    public void wpPedWritePpid(byte keyIndex, byte[] ppid) throws PedException {
        if (ppid == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedWritePpid(keyIndex, ppid);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * The output is 8 bytes whatever keyLen is; keyLen is only forwarded to the native call.
     */
    public byte[] wpPedReadPpasn(byte keyIndex, byte keyLen) throws PedException {
        byte[] pasn = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedReadPpasn(keyIndex, keyLen, pasn);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return pasn;
    }

    /**
     * Null is rejected with 98, and the array then goes to the native side without a length.
     */
    public void wpPedWritePpasn(byte keyIndex, byte[] pasn) throws PedException {
        if (pasn == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedWritePpasn(keyIndex,pasn);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * The data length is cast to short, so inputs up to 32767 bytes keep their length. The result
     * is a fixed 8-byte array.
     */
    public byte[] wpPedGetMac(byte btMacIdex,byte[] data,byte btMacMode) throws PedException {
        if(data == null)
            throw new PedException(98);

        byte[] mac = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedGetMac(btMacIdex, (short)data.length, data, btMacMode, mac);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return mac;
    }

    /**
     * There is no result value: the outcome is conveyed only by whether a PedException is thrown.
     */
    public void wpPedVerifyMac(byte btMacIdex,byte[] data,byte btMode,byte[] mac) throws PedException {
        if(data == null || mac == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedVerifyMac(btMacIdex, (short)data.length, data, btMode, mac);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * The output is the same size as the input, e.g. 16 bytes in gives 16 bytes out. iv is neither
     * null-checked nor length-checked here.
     */
    public byte[] wpPedDes(byte btKeyIdex,byte[] data,byte btOption,byte[] iv) throws PedException {
        if(data == null)
            throw new PedException(98);

        byte[] out = new byte[data.length];
        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedDes(btKeyIdex, (short)data.length, data, btOption, iv, out);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return out;
    }

    /**
     * pPan and pPEKInfo are both required and forwarded as is. The method reports back only
     * through the status check.
     */
    public void wpPedGenerateKPE(byte btAccessFlag,byte btEKIndex,byte[] pPan,byte[] pPEKInfo) throws PedException {
        if(pPan == null || pPEKInfo == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedGenerateKPE(btAccessFlag, btEKIndex, pPan, pPEKInfo);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }
    
    /**
     * Rejects a null pKpePanIn or an empty pszExpPinLenIn with code 98 and a message. It then
     * holds the lock for the native call, forwarding iTimeOutMS without the upper bound that
     * bgPedGetPinblock enforces.
     */
    public byte[] wpPedGetPinblock(byte btPinKeyIndex, String pszExpPinLenIn,
                                   byte[] pKpePanIn, byte ucMode, int iTimeOutMS) throws PedException {

        // pszExpPinLenIn is passed to the native side terminated by '\0'
        byte[] pinBlock = new byte[8];

        if (pKpePanIn == null || TextUtils.isEmpty(pszExpPinLenIn))
            throw new PedException(98,
                    "pszExpPinLenIn cannot be null or an empty string.");

        // Appending '\0' before getBytes adds one zero byte, e.g. a 5-character ASCII string
        // becomes 6 bytes ending in 0.
        byte[] iPinLen = (pszExpPinLenIn+'\0').getBytes();
        
        synchronized (mRpcClient.mLock) {
            try {
                // pKpePanIn's length travels as a byte, keeping only its low 8 bits.
                int nRet = OsPaxApi.WPPedGetPinblock(btPinKeyIndex, iPinLen,
                        (byte)pKpePanIn.length, pKpePanIn,
                        pinBlock, ucMode, iTimeOutMS);

                // On failure the pin-block buffer is attached to the exception through
                // saveOutput_pedGetPinBlock, so a caller that catches it can still reach what the
                // native call left in the buffer.
                if (nRet != 0) {
                    PedException ex = new PedException(nRet);
                    ex.saveOutput_pedGetPinBlock(pinBlock);
                    throw ex;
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

    /**
     * Returns a fixed 3-byte array, filled by the native side for the key selected by btType and
     * btIndex.
     */
    public byte[] wpPedGetKeyKvc(byte btType, byte btIndex) throws PedException {
        byte[] output_kvc = new byte[3];
        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.WPPedGetKeyKvc(btType, btIndex, output_kvc);

                if (nRet != 0) {
                    PedException ex = new PedException(nRet);
                    throw ex;
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return output_kvc;
    }

    /**
     * Starts from a fresh ST_RSA_KEY and serializes it to obtain a buffer. The native side fills
     * that buffer, which is then deserialized back into the same object.
     */
    public ST_RSA_KEY bgPedReadRsaKey(byte btGroupIndex) throws PedException {

        ST_RSA_KEY key = new ST_RSA_KEY();
        byte[] outBuf_key = key.serialToBuffer();

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedReadRsaKey(btGroupIndex, outBuf_key);
                // Deserialization runs before the status check, but the key is returned only when
                // the call succeeds; on failure the caller gets the exception instead.
                key.serialFromBuffer(outBuf_key);
                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        return key;
    }

    public byte[] bgPedReadCipherPKtcu(byte btIndexIn) throws PedException {
        // 2048-byte capacity; the native call reports how much of it was used.
        byte KeyBuf[] = new byte[2048];
        int nRet;

        synchronized (mRpcClient.mLock) {
            try {
                // Non-negative return value is the number of bytes read
                nRet = OsPaxApi.BGPedReadCipherPKtcu(btIndexIn, KeyBuf);

                // Unlike the other methods, only negative values are errors here, because zero and
                // positive values are byte counts.
                if (nRet < 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        // Trims to the count, e.g. nRet 270 returns 270 bytes and nRet 0 returns an empty array.
        // nRet is definitely assigned at this point because every failing path above throws.
        return Arrays.copyOf(KeyBuf, nRet);
    }

    /**
     * Writes byData together with its int length, the counterpart of bgPedReadCipherPKtcu.
     */
    public void bgPedWriteCipherPKtcu(byte btIndexIn, byte[] byData) throws PedException {
        if (byData == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedWriteCipherPKtcu(btIndexIn, byData.length, byData);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * All four inputs are required. The two message lengths are cast to short, the key goes
     * through the serialize, call and deserialize cycle, and the result is sized iModulusLen/8
     * bytes.
     */
    public byte[] bgPedGetKi(ST_RSA_KEY key, byte[] pPlainText, byte[] pSignature, byte[] pEncKeyData) throws PedException {

        if (key == null || pPlainText == null || pSignature == null || pEncKeyData == null)
            throw new PedException(98);

        byte[] out = new byte[key.iModulusLen / 8];

        byte[] outBuf_key = key.serialToBuffer();

        synchronized (mRpcClient.mLock) {
            try {
                // A fixed (byte) 16 is passed after pEncKeyData, and pEncKeyData's own length is
                // not passed.
                int nRet = OsPaxApi.BGPedGetKi(outBuf_key, (short) pPlainText.length,
                        pPlainText, (short) pSignature.length, pSignature,
                        pEncKeyData, (byte) 16, out);
                key.serialFromBuffer(outBuf_key);
                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return out;
    }

    /**
     * byData's length is cast to a byte, and a 3-byte output array is returned.
     */
    public byte[] bgPedLoadKca(byte btKeyIndex, byte[] byData) throws PedException {
        if (byData == null)
            throw new PedException(98);

        byte byOut[] = new byte[3];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedLoadKca(btKeyIndex, (byte)byData.length, byData, byOut);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        return byOut;
    }

    /**
     * Passes byData without a length and returns the 3-byte array that the native side fills.
     */
    public byte[] bgPedGenerateKia(byte btKeyIndex, byte btKcaIndex, byte[] byData) throws PedException {
        if (byData == null)
            throw new PedException(98);

        byte byOut[] = new byte[3];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedGenerateKia(btKeyIndex, btKcaIndex, byData, byOut);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        return byOut;
    }

    /**
     * All three inputs are required. Only pKiInfo's length is passed, and the 8-byte output buffer
     * is returned on success.
     */
    public byte[] bgPedLoadKEK(byte btKeyKekFlag, byte btKekIndex, byte btKcaIndex,
                               byte[] pKeyBuf, byte[] pMac, byte[] pKiInfo) throws PedException {
        if (pKeyBuf == null || pMac == null || pKiInfo == null)
            throw new PedException(98);
        byte[] outBuf_key = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedLoadKEK(btKeyKekFlag, btKekIndex, btKcaIndex,
                        pKeyBuf, pMac, pKiInfo.length, pKiInfo, outBuf_key);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        return outBuf_key;
    }

    /**
     * Takes a start index and a count rather than the index arrays that wpPedRollKeys uses. pKcv
     * is passed without a length.
     */
    public void bgPedRollKeys(byte btKeyLen,byte btStartKeyIdex,byte btKeyNum,byte[] pKcv) throws PedException {
        if (pKcv == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedRollKeys(btKeyLen, btStartKeyIdex, btKeyNum, pKcv);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * pKcvOut is passed with its length. The method returns nothing, so anything the native call
     * writes stays in the caller's arrays.
     */
    public void bgPedLoadSessionKeys(byte[] pKeyLenIn,byte[][] pKeyIdexIn,byte[] pKcvOut) throws PedException {
        if (pKeyLenIn == null || pKeyIdexIn == null || pKcvOut == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedLoadSessionKeys(pKeyLenIn, pKeyIdexIn, pKcvOut.length, pKcvOut);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Same shape as wpPedReadPpid: a fresh 8-byte array, returned whole on status 0.
     */
    public byte[] bgPedReadPpid(byte keyIndex) throws PedException {
        byte[] ppid = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedReadPpid(keyIndex, ppid);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return ppid;
    }

    /**
     * Mirrors wpPedWritePpid through OsPaxApi.BGPedWritePpid.
     */
    public void bgPedWritePpid(byte keyIndex, byte[] ppid) throws PedException {
        if (ppid == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedWritePpid(keyIndex, ppid);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Returns an 8-byte result whatever keyLen is, as wpPedReadPpasn does.
     */
    public byte[] bgPedReadPpasn(byte keyIndex, byte keyLen) throws PedException {
        byte[] pasn = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedReadPpasn(keyIndex, keyLen, pasn);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return pasn;
    }

    /**
     * Null-checked, then forwarded without a length.
     */
    public void bgPedWritePpasn(byte keyIndex, byte[] pasn) throws PedException {
        if (pasn == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedWritePpasn(keyIndex,pasn);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Same contract as wpPedGetMac: the data length is cast to short and the result is a fixed
     * 8-byte array.
     */
    public byte[] bgPedGetMac(byte btMacIdex,byte[] data,byte btMacMode) throws PedException {

        if(data == null)
            throw new PedException(98);

        byte[] mac = new byte[8];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedGetMac(btMacIdex, (short)data.length, data, btMacMode, mac);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
        return mac;
    }

    /**
     * As with wpPedVerifyMac, success is the absence of an exception.
     */
    public void bgPedVerifyMac(byte btMacIdex,byte[] data,byte btMode,byte[] mac) throws PedException {

        if(data == null || mac == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedVerifyMac(btMacIdex, (short)data.length, data, btMode, mac);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    public byte[] bgPedDes(byte btKeyIdex,byte[] data,byte btOption,byte[] iv) throws PedException {

        if(data == null)
            throw new PedException(98);

        // The length is cast to short before allocation, so out matches the input for lengths up
        // to 32767. The same short value is passed to the native call.
        short length = (short) (data.length);
        byte[] out = new byte[length];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedDes(btKeyIdex, length, data, btOption, iv, out);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return out;
    }

    /**
     * Same checks and forwarding as wpPedGenerateKPE, through OsPaxApi.BGPedGenerateKPE.
     */
    public void bgPedGenerateKPE(byte btAccessFlag,byte btEKIndex,byte[] pPan,byte[] pPEKInfo) throws PedException {
        if(pPan == null || pPEKInfo == null)
            throw new PedException(98);

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedGenerateKPE(btAccessFlag, btEKIndex, pPan, pPEKInfo);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }
    }

    /**
     * Adds a timeout ceiling to the checks made by wpPedGetPinblock. iTimeOutMS above 300 * 1000
     * is rejected with 98 and no message, e.g. 300000 passes and 300001 fails; negative values are
     * not rejected here.
     */
    public byte[] bgPedGetPinblock(byte btPinKeyIndex, String pszExpPinLenIn,
                                   byte[] pKpeXorKsnIn, byte ucMode, int iTimeOutMS) throws PedException {

        // pszExpPinLenIn is passed to the native side terminated by '\0'
        byte[] pinBlock = new byte[8];

        if (pKpeXorKsnIn == null || TextUtils.isEmpty(pszExpPinLenIn)
            || iTimeOutMS > 300 * 1000)
            throw new PedException(98);

        // Same '\0' termination as in wpPedGetPinblock.
        byte[] iPinLen = (pszExpPinLenIn+'\0').getBytes();

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedGetPinblock(btPinKeyIndex, iPinLen,
                        (byte)pKpeXorKsnIn.length, pKpeXorKsnIn,
                        pinBlock, ucMode, iTimeOutMS);

                // The pin-block buffer is kept on the exception, as in wpPedGetPinblock.
                if (nRet != 0) {
                    PedException ex = new PedException(nRet);
                    ex.saveOutput_pedGetPinBlock(pinBlock);
                    throw ex;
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

    /**
     * Returns a 3-byte result, as wpPedGetKeyKvc does.
     */
    public byte[] bgPedGetKeyKvc(byte btType, byte btIndex) throws PedException {

        byte[] output_kvc = new byte[3];

        synchronized (mRpcClient.mLock) {
            try {
                int nRet = OsPaxApi.BGPedGetKeyKvc(btType, btIndex, output_kvc);

                if (nRet != 0)
                    throw new PedException(nRet);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw PedException.getPedException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new PedException(100);
            }
        }

        return output_kvc;
    }

    /**
     * Public override of Object.finalize that callers can also invoke directly; the null check on
     * mRpcClient makes a second call do nothing. It unregisters from RpcClient, finalizes the
     * client, and drops both references so getInstance will rebuild; only after that does it call
     * super.finalize.
     */
    @Override
    public void finalize() throws PedException {
        try {

            if (mRpcClient != null) {
                System.out.println("PedExManager finalize()");
                // Paired with the true passed in the constructor, and made before the client
                // itself is finalized.
                RpcClient.synManagersStatus(this,false);
                mRpcClient.finalize();
                mRpcClient = null;
                // Clearing the static field lets the next getInstance construct a new manager.
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new PedException(99);
        }
    }

}
