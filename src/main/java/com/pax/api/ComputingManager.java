/*
 * Singleton that runs DES, TDES, AES, hashing and RSA key generation, verification and recovery
 * through OsPaxApi. Each public method checks its arguments, then calls a private ...Ex twin. The
 * twin runs directly when PaxUtil.isMultiLockSupport() is true, and otherwise under the
 * RpcClient's mLock. The Ex methods allocate the output buffer and map negative native results to
 * a ComputingException. They rebuild an IOException from its message and report an
 * UnsatisfiedLinkError as code 100. The instance registers with RpcClient when it is created and
 * unregisters in finalize.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.R_RSA_PRIVATE_KEY;
import com.pax.api.model.R_RSA_PUBLIC_KEY;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

public class ComputingManager {
    private static final String TAG = "ComputingManager";
    /**
     * Set once in the constructor. Its mLock guards the native calls when multi-lock support is
     * absent, and finalize nulls it to mark the manager as released.
     */
    private RpcClient mRpcClient;

    /**
     * {@code ucMode} parameter values.
     */
    public static final byte DECRYPT = 0x00;
    /**
     * DECRYPT and ENCRYPT are the ucMode values, passed unchanged to the native calls.
     */
    public static final byte ENCRYPT = 0x01;

    /**
     * A PosSideException from RpcClient is rethrown with the same text and the default code 99.
     * Registration through synManagersStatus is reached only after a client was obtained.
     */
    private ComputingManager() throws ComputingException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new ComputingException(e.getMessage());
        }
        RpcClient.synManagersStatus(this, true);
    }

    /**
     * Cached singleton. finalize resets it to null, so the next getInstance builds and registers a
     * fresh manager.
     */
    private static ComputingManager uniqueInstance = null;

    /**
     * Creates the instance lazily on the first call. If the constructor throws, uniqueInstance
     * stays null and the next call tries again.
     */
    public static ComputingManager getInstance() throws ComputingException {
        if (uniqueInstance == null) {
            uniqueInstance = new ComputingManager();
        }
        return uniqueInstance;
    }

    /**
     * DES algorithm.
     *
     * @param pszIn  8n(n=1,2,3,...) bytes input data
     * @param pszKey key data
     * @param ucMode DES running mode
     * @return the output data, same length with pszIn
     * @throws ComputingException
     */
    private byte[] desEx(byte[] pszIn, byte[] pszKey, byte ucMode) throws ComputingException {
        byte[] pszOut = new byte[pszIn.length];
        try {
            // The native result is narrowed to a byte before the comparison. -1 is reported as
            // code 98, and any other value returns pszOut as filled by the call.
            byte iRet = (byte) OsPaxApi.Des(pszIn, pszOut, pszIn.length, pszKey, ucMode);
            if (iRet == -1) {
                throw new ComputingException((byte) 98);
            }
            return pszOut;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    public byte[] des(byte[] pszIn, byte[] pszKey, byte ucMode) throws ComputingException {
        // parameter check
        if (pszIn == null || pszKey == null) {
            throw new ComputingException((byte) 98);
        }
        // Input must be a whole number of 8-byte blocks. 16 bytes passes, while 12 bytes gives 12
        // % 8 = 4 and is rejected through the message-only constructor, so its code stays 99. The
        // key is only checked for null here.
        if (pszIn.length % 8 != 0) {
            throw new ComputingException("pszIn.length must be 8*n.");
        }

        byte[] dataOut = new byte[pszIn.length];
        // Without multi-lock support the call holds mRpcClient.mLock, so it cannot interleave with
        // other calls synchronised on that same lock.
        if (PaxUtil.isMultiLockSupport()) {
            return desEx(pszIn, pszKey, ucMode);
        } else {
            synchronized (mRpcClient.mLock) {
                return desEx(pszIn, pszKey, ucMode);
            }
        }
    }

    /**
     * AES algorithm.
     *
     * @param pucDataIn   16 bytes input data
     * @param pucEncrykey key data
     * @param mode        AES running mode
     * @return the output data
     * @throws ComputingException
     */
    private byte[] AESEx(byte[] pucDataIn, byte[] pucEncrykey, byte mode) throws ComputingException {
        byte[] pZmkOut = new byte[pucDataIn.length];
        try {
            // Here -2 means a bad key length and -3 a bad mode, the reverse of tdesEx. The output
            // has the input's length, which the public method fixes at 16.
            byte iRet = (byte) OsPaxApi.AES(pucDataIn, pZmkOut, pucEncrykey, pucEncrykey.length, mode);
            if (iRet == -1) {
                throw new ComputingException((byte) 98);
            }
            if (iRet == -2) {
                throw new ComputingException(iRet, "Parameter pszKey's length error");
            }
            if (iRet == -3) {
                throw new ComputingException(iRet, "Parameter ucMode error");
            }
            return pZmkOut;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    public byte[] AES(byte[] pucDataIn, byte[] pucEncrykey, byte mode) throws ComputingException {
        // parameter check
        if (pucDataIn == null || pucEncrykey == null) {
            throw new ComputingException((byte) 98);
        }
        // AES works on exactly one 16-byte block. Any other length, including an empty array, is
        // rejected with code 98 before the native call.
        if (pucDataIn.length != 16) {
            throw new ComputingException((byte) 98);
        }
        // An empty key is rejected locally with -2 and the same text AESEx uses when the native
        // call reports a bad key length.
        if (pucEncrykey.length <= 0) {
            throw new ComputingException((byte) -2, "Parameter pszKey's length error");
        }


        byte[] dataOut = new byte[pucDataIn.length];
        if (PaxUtil.isMultiLockSupport()) {
            return AESEx(pucDataIn, pucEncrykey, mode);
        } else {
            synchronized (mRpcClient.mLock) {
                return AESEx(pucDataIn, pucEncrykey, mode);
            }
        }
    }

    /**
     * TDES algorithm.
     *
     * @param pszIn  8n(n=1,2,3,...) bytes input data
     * @param pszKey key data
     * @param ucMode Encryption or decryption mode
     * @return the output data, same length with pszIn
     * @throws ComputingException
     */
    private byte[] tdesEx(byte[] pszIn, byte[] pszKey, byte ucMode) throws ComputingException {
        byte[] pszOut = new byte[pszIn.length];
        try {
            // Both the data length and the key length are passed. Here -2 reports a bad mode and
            // -3 a bad key length, the reverse of AESEx.
            byte iRet = (byte) OsPaxApi.Tdes(pszIn, pszOut, pszIn.length, pszKey, pszKey.length, ucMode);
            if (iRet == -1) {
                throw new ComputingException((byte) 98);
            }
            if (iRet == -2) {
                throw new ComputingException(iRet, "Parameter ucMode error");
            }
            if (iRet == -3) {
                throw new ComputingException(iRet, "Parameter pszKey's length error");
            }
            return pszOut;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    public byte[] tdes(byte[] pszIn, byte[] pszKey, byte ucMode) throws ComputingException {
        if (pszIn == null || pszKey == null) {
            throw new ComputingException((byte) 98);
        }
        // Same 8-byte block rule as des: 24 bytes is accepted and 20 is not.
        if (pszIn.length % 8 != 0) {
            throw new ComputingException("pszIn.length must be 8*n");
        }

        byte[] pszOut = new byte[pszIn.length];
        if (PaxUtil.isMultiLockSupport()) {
            return tdesEx(pszIn, pszKey, ucMode);
        } else {
            synchronized (mRpcClient.mLock) {
                return tdesEx(pszIn, pszKey, ucMode);
            }
        }
    }

    /**
     * Hash operation.
     *
     * @param ucInData the input data
     * @return 20 bytes hash value
     * @throws ComputingException
     */
    private byte[] hashEx(byte[] ucInData) throws ComputingException {
        int iDataLen = ucInData.length;
        // The output buffer is 20 bytes whatever the input length. Hash's return value is not
        // examined, so failure surfaces only through the caught exceptions.
        byte ucOutData[] = new byte[20];
        try {
            OsPaxApi.Hash(ucInData, iDataLen, ucOutData);
            return ucOutData;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    public byte[] hash(byte[] ucInData) throws ComputingException {
        // parameter check
        if (ucInData == null) {
            throw new ComputingException((byte) 98, "dataIn cannot be null");
        }

        if (PaxUtil.isMultiLockSupport()) {
            return hashEx(ucInData);
        } else {
            synchronized (mRpcClient.mLock) {
                return hashEx(ucInData);
            }
        }
    }

    /**
     * RSA key pair generation
     *
     * @param publicKeyOut  Public key
     * @param privateKeyOut private key
     * @param iProtoKeyBit  Public key's length
     * @param iPubEType     Public's index
     * @throws ComputingException
     */
    private void rsaKeyPairGenEx(R_RSA_PUBLIC_KEY publicKeyOut, R_RSA_PRIVATE_KEY privateKeyOut,
                                 int iProtoKeyBit, int iPubEType) throws ComputingException {
        // The key objects are serialised into buffers that the native call fills, then read back
        // into the same objects, so the caller's publicKeyOut and privateKeyOut receive the pair
        // in place. On an error code the read-back is skipped.
        byte[] pstPublic = publicKeyOut.serialToBuffer();
        byte[] pstPrivate = privateKeyOut.serialToBuffer();

        try {
            byte iRet = (byte) OsPaxApi.RSAKeyPairGen(pstPublic, pstPrivate, iProtoKeyBit, iPubEType);
            // Codes -1 to -5 each carry a message written here rather than one from
            // ComputingException's table. This holds even where the code equals an
            // RSA_KEY_RET_ERR_* constant, such as -5.
            if (iRet == -1) {
                throw new ComputingException(iRet, "parameter iProtoKeyBit error.");
            }
            if (iRet == -2) {
                throw new ComputingException(iRet, "parameter iPubEType error.");
            }
            if (iRet == -3) {
                throw new ComputingException(iRet, "generate data error.");
            }
            if (iRet == -4) {
                throw new ComputingException(iRet, "data randomly error.");
            }
            if (iRet == -5) {
                throw new ComputingException(iRet, "The parameter error of pointer is null");
            }

            publicKeyOut.serialFromBuffer(pstPublic);
            privateKeyOut.serialFromBuffer(pstPrivate);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    public void rsaKeyPairGen(R_RSA_PUBLIC_KEY publicKeyOut, R_RSA_PRIVATE_KEY privateKeyOut,
                              int iProtoKeyBit, int iPubEType) throws ComputingException {
        // parameter check
        if (publicKeyOut == null) {
            throw new ComputingException((byte) 98, "publicKeyOut cannot be null.");
        }
        if (privateKeyOut == null) {
            throw new ComputingException((byte) 98, "privateKeyOut cannot be null.");
        }

        if (PaxUtil.isMultiLockSupport()) {
            rsaKeyPairGenEx(publicKeyOut, privateKeyOut, iProtoKeyBit, iPubEType);
        } else {
            synchronized (mRpcClient.mLock) {
                rsaKeyPairGenEx(publicKeyOut, privateKeyOut, iProtoKeyBit, iPubEType);
            }
        }
    }

    /**
     * RSA key pair verify
     *
     * @param pubKey  Public key
     * @param priKey  private key
     * @throws ComputingException
     */
    private void rsaKeyPairVerifyEx(R_RSA_PUBLIC_KEY pubKey, R_RSA_PRIVATE_KEY priKey) throws ComputingException {
        byte[] pstPublic = pubKey.serialToBuffer();
        byte[] pstPrivate = priKey.serialToBuffer();

        try {
            byte iRet = (byte) OsPaxApi.RSAKeyPairVerify(pstPublic, pstPrivate);
            // Only -5, -6 and -7 count as failures. Any other result, including other negative
            // values, falls through, and the buffers are read back into pubKey and priKey.
            if (iRet == -5) {
                throw new ComputingException(iRet, "encryption failed.");
            }
            if (iRet == -6) {
                throw new ComputingException(iRet, "devryption failed.");
            }
            if (iRet == -7) {
                throw new ComputingException(iRet, "verification of the encryption and devryption failed.");
            }

            pubKey.serialFromBuffer(pstPublic);
            priKey.serialFromBuffer(pstPrivate);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    public void rsaKeyPairVerify(R_RSA_PUBLIC_KEY pubKey, R_RSA_PRIVATE_KEY priKey)
            throws ComputingException {

        if (pubKey == null) {
            throw new ComputingException((byte) 98, "publicKey cannot be null.");
        }
        if (priKey == null) {
            throw new ComputingException((byte) 98, "privateKey cannot be null.");
        }

        if (PaxUtil.isMultiLockSupport()) {
            rsaKeyPairVerifyEx(pubKey, priKey);
        } else {
            synchronized (mRpcClient.mLock) {
                rsaKeyPairVerifyEx(pubKey, priKey);
            }
        }
    }

    /**
     * RSA recover operation
     *
     * @param modul  the module data
     * @param exp    the exponent data
     * @param dataIn the input data
     * @return the output data, same length with dataIn
     * @throws ComputingException
     */
    private byte[] rsaRecoverEx(byte[] modul, byte[] exp, byte[] dataIn) throws ComputingException {
        // The output is sized to dataIn, so the result has the input's length. The five error
        // codes cover null or bad parameters, zero or oversized lengths, data not below the
        // modulus, and an exponent longer than the modulus.
        byte dataOut[] = new byte[dataIn.length];

        try {
            byte iRet = (byte) OsPaxApi.RSARecover(modul, modul.length, exp, exp.length, dataIn, dataOut);
            if (iRet == -1) {
                throw new ComputingException(iRet, "input parameter error, or input parameter pointer is null, error;");
            }
            if (iRet == -2) {
                throw new ComputingException(iRet, "dwModuleLen or dwExpLen is 0, error;");
            }
            if (iRet == -3) {
                throw new ComputingException(iRet, "dwModuleLen or dwExpLen is overlarge, error;");
            }
            if (iRet == -4) {
                throw new ComputingException(iRet, "pbyDataIn>=pbyModule, error;");
            }
            if (iRet == -5) {
                throw new ComputingException(iRet, "dwExpLen>dwModuleLen, error");
            }
            return dataOut;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw ComputingException.getComputingException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            throw new ComputingException((byte) 100);
        }
    }

    /**
     * Only nulls are checked here. Lengths and the data-versus-modulus rule are left to the native
     * call and come back as the codes handled in rsaRecoverEx.
     */
    public byte[] rsaRecover(byte[] modul, byte[] exp, byte[] dataIn) throws ComputingException {
        // parameter check
        if (modul == null) {
            throw new ComputingException((byte) 98, "modul cannot be null");
        }
        if (exp == null) {
            throw new ComputingException((byte) 98, "exp cannot be null");
        }
        if (dataIn == null) {
            throw new ComputingException((byte) 98, "dataIn cannot be null");
        }
        byte[] dataOut = new byte[dataIn.length];

        if (PaxUtil.isMultiLockSupport()) {
            return rsaRecoverEx(modul, exp, dataIn);
        } else {
            synchronized (mRpcClient.mLock) {
                return rsaRecoverEx(modul, exp, dataIn);
            }
        }
    }

    @Override
    public void finalize() throws ComputingException {
        try {
            // The null check makes a second finalize do nothing. The first call unregisters from
            // RpcClient, finalizes the client, and clears both the field and the cached singleton
            // so that getInstance will create a new manager.
            if (mRpcClient != null) {
                System.out.println("ComputingManager finalize()");
                RpcClient.synManagersStatus(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                uniqueInstance = null;
                super.finalize();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ComputingException((byte) 99);
        }
    }
}
