package com.pax.api;

import android.util.Log;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;
import com.pax.api.model.ENC_OUTPUT_DATA;
import com.pax.api.model.MAG_ENCRYPTED_RESULT;
import com.pax.api.model.TRACK_INFO;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

/**
 * the Account Encrypt Manager to support the encryption functions corresponding
 * to the magnetic strip encryption and IC encryption.
 */
public class AccountEncryptManager {
    private static final String TAG = "AccountEncryptManager";
    /**
     * the unique Instance object of the Class
     */
    private static AccountEncryptManager uniqueInstance;
    private RpcClient mRpcClient;

    /**
     * Gets the shared RpcClient. If that fails, the error becomes MagException code 99 and no
     * instance is created. Only after that succeeds is this manager registered with RpcClient.
     */
    private AccountEncryptManager() throws MagException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new MagException((byte) 99);
        }
        RpcClient.synManagersStatus(this, true);
    }

    /**
     * Created on the first call and reused afterwards. If the constructor throws, the field stays
     * null, so the next call tries again.
     */
    public static AccountEncryptManager getInstance() throws MagException {
        if (uniqueInstance == null)
            uniqueInstance = new AccountEncryptManager();

        return uniqueInstance;
    }

    /**
     * Set magnetic stripe encryption algorithm.
     *
     * @param algorithm cipher algorithm
     * @throws AccountEncryptException
     */
    public void setCHDEncryptAlg(int algorithm)
            throws AccountEncryptException {
        try {
            // Only a negative return counts as failure. Zero and positive values are accepted.
            int ret = OsPaxApi.SetCHDEncryptAlg(algorithm);
            if (ret < 0)
                throw new AccountEncryptException(ret, "setCHDEncryptAlg failed");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new AccountEncryptException(e.getMessage());
        } catch (java.lang.UnsatisfiedLinkError e) {
            // A missing native method is reported as code 100, the same as in every other method
            // of this class.
            throw new AccountEncryptException(100);
        }
    }

    /**
     * Set magnetic stripe encryption key parameter.
     *
     * @param algorithm cipher algorithm
     * @param paramBuff key parameter
     * @param paraLen   length of key parameter
     * @param pedType   PED type
     * @throws AccountEncryptException
     */
    public void setCHDEncryptParam(byte algorithm, byte[] paramBuff,
                                   int paraLen, int pedType)
            throws AccountEncryptException {
        try {
            int ret = OsPaxApi.SetCHDEncryptParam(algorithm, paramBuff, paraLen,
                    pedType);
            if (ret < 0) {
                throw new AccountEncryptException(ret, "setCHDEncryptParam failed");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new AccountEncryptException(e.getMessage());
        } catch (java.lang.UnsatisfiedLinkError e) {
            throw new AccountEncryptException(100);
        }
    }

    /**
     * Reads the magnetic stripe and returns the encrypted track data.
     *
     * @return a object of MAG_ENCRYPTED_RESULT
     * @throws AccountEncryptException
     */
    private MAG_ENCRYPTED_RESULT magReadEncryptEx()
            throws AccountEncryptException {

        // Both structs are serialized while still empty, so the native call gets buffers of the
        // full fixed size. The track buffer is 3 * (2 + 256) = 774 bytes.
        CIPHER_TRACK_DATA_inner ctd = new CIPHER_TRACK_DATA_inner();
        TRACK_INFO Trackinfo = new TRACK_INFO();
        byte[] buff = ctd.serialToBuffer();
        byte[] trackInfo = Trackinfo.serialToBuffer();

        int ret;
        try {
            // The native call fills both arrays in place. They are parsed back before ret is
            // checked, so the structs are parsed even when the call then throws.
            ret = OsPaxApi.MagRead_Encrypt(buff, trackInfo);
            ctd.serialFromBuffer(buff);
            Trackinfo.serialFromBuffer(trackInfo);
            if (ret < 0)
                throw new AccountEncryptException(ret);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new AccountEncryptException(e.getMessage());
        } catch (java.lang.UnsatisfiedLinkError e) {
            throw new AccountEncryptException(100);
        }

        // Each track is cut to the length reported by the native side. A length above 256 pads
        // with zeros. A negative length makes Arrays.copyOf throw NegativeArraySizeException.
        ctd.CipherTrack1 = Arrays.copyOf(ctd.CipherTrack1, ctd.Track1Len);
        ctd.CipherTrack2 = Arrays.copyOf(ctd.CipherTrack2, ctd.Track2Len);
        ctd.CipherTrack3 = Arrays.copyOf(ctd.CipherTrack3, ctd.Track3Len);

        MAG_ENCRYPTED_RESULT mag_ret = new MAG_ENCRYPTED_RESULT(ctd.CipherTrack1, ctd.CipherTrack2,
                ctd.CipherTrack3);
        mag_ret.TrackInfo = Trackinfo;

        return mag_ret;
    }

    /**
     * Reads the magnetic stripe and returns the encrypted track data.
     *
     * @return a object of MAG_ENCRYPTED_RESULT
     * @throws AccountEncryptException
     */
    public MAG_ENCRYPTED_RESULT magReadEncrypt() throws AccountEncryptException {
        MAG_ENCRYPTED_RESULT mag_ret;
        // With multi-lock support no global lock is taken here. Otherwise every read is serialized
        // on the shared mRpcClient.mLock.
        if (PaxUtil.isMultiLockSupport()) {
            mag_ret = magReadEncryptEx();
        } else {
            synchronized (mRpcClient.mLock) {
                mag_ret = magReadEncryptEx();
            }
        }
        return mag_ret;
    }

    /**
     * Encrypted output of IC card track data.
     *
     * @param encryptMode encryption algorithm
     * @param encryKeyNo  PED key index
     * @param Data        input data
     * @return a object of ENC_OUTPUT_DATA
     * @throws AccountEncryptException
     */
    public ENC_OUTPUT_DATA getIccTrackDataEncrypt(byte encryptMode, byte encryKeyNo, byte[] Data) throws AccountEncryptException {
        // The output buffer is 2 + 256 + 10 + 32 = 300 bytes.
        ENC_OUTPUT_DATA_inner ec = new ENC_OUTPUT_DATA_inner();
        byte[] encOutput = ec.serialToBuffer();
        // Unlike the other calls, this one always takes the shared lock, whether or not multi-lock
        // is supported.
        synchronized (mRpcClient.mLock) {
            try {
                int ret = OsPaxApi.GetIccTrackData_Encrypt(encryptMode, encryKeyNo, Data, encOutput);
                // The buffer is parsed only when ret is zero or positive.
                if (ret < 0)
                    throw new AccountEncryptException(ret, "GetIccTrackData_Encrypt failed");
                ec.serialFromBuffer(encOutput);
            } catch (IOException e) {
                // An IOException is reported as an AccountEncryptException, as in the other calls.
                Log.e(TAG, e.getMessage());
                throw new AccountEncryptException(e.getMessage());
            } catch (java.lang.UnsatisfiedLinkError e) {
                throw new AccountEncryptException(100);
            }
        }

        // EncData is cut to EncLen. The KSN and merchant id keep their full 10 and 32 bytes.
        ec.EncData = Arrays.copyOf(ec.EncData, ec.EncLen);
        return new ENC_OUTPUT_DATA(ec.EncData, ec.KsnOut, ec.MerchantId);
    }

    /**
     * IC card command with encrypted input/output, to ensure data transmission
     * security.
     *
     * @param encryptMode      encryption algorithm
     * @param encryKeyNo       PED key index
     * @param apduCmdReqBuffer the APDU input (refer to {@link APDU_SEND})
     * @return a object of {@link APDU_RESP} iccCommand result with encryption
     * @throws AccountEncryptException
     */
    private APDU_RESP iccCommandEncryptEx(byte encryptMode, byte encryKeyNo, APDU_SEND apduCmdReqBuffer) throws AccountEncryptException {
        APDU_RESP Icoutput = new APDU_RESP();
        // A null request is rejected with code 98 before any serialization or native call.
        if (apduCmdReqBuffer == null)
            throw new AccountEncryptException(98, "APDU_SEND cannot be null.");
        byte[] apduSend = apduCmdReqBuffer.serialToBuffer();
        byte[] apduResp = Icoutput.serialToBuffer();


        try {
            // The result is narrowed to a byte before the check, so only its low 8 bits decide
            // success. Any nonzero byte is thrown as the error code.
            byte ret = (byte) OsPaxApi.IccCommand_Encrypt(encryptMode, encryKeyNo, apduSend, apduResp);
            if (ret != 0) {
                throw new AccountEncryptException(ret);
            }
            Icoutput.serialFromBuffer(apduResp);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            throw new AccountEncryptException(e.getMessage());
        } catch (java.lang.UnsatisfiedLinkError e) {
            throw new AccountEncryptException(100);
        }
        return Icoutput;
    }

    /**
     * IC card command with encrypted input/output, to ensure data transmission
     * security.
     *
     * @param encryptMode      encryption algorithm
     * @param encryKeyNo       PED key index
     * @param apduCmdReqBuffer the APDU input (refer to {@link APDU_SEND})
     * @return a object of {@link APDU_RESP} iccCommand result with encryption
     * @throws AccountEncryptException
     */
    public APDU_RESP iccCommandEncrypt(byte encryptMode, byte encryKeyNo, APDU_SEND apduCmdReqBuffer) throws AccountEncryptException {
        APDU_RESP Icoutput = new APDU_RESP();
        if (PaxUtil.isMultiLockSupport()) {
            Icoutput = iccCommandEncryptEx(encryptMode, encryKeyNo, apduCmdReqBuffer);
        } else {
            synchronized (mRpcClient.mLock) {
                Icoutput = iccCommandEncryptEx(encryptMode, encryKeyNo, apduCmdReqBuffer);
            }
        }
        return Icoutput;
    }

    /**
     * Mirrors the native track layout. Each track is a little-endian short length followed by a
     * fixed 256-byte buffer, and the field order must match the native struct.
     */
    private class CIPHER_TRACK_DATA_inner {
        public short Track1Len;
        public short Track2Len;
        public short Track3Len;
        public byte[] CipherTrack1 = new byte[256];
        public byte[] CipherTrack2 = new byte[256];
        public byte[] CipherTrack3 = new byte[256];

        public byte[] serialToBuffer() {
            // A capacity of 1024 is larger than the 774 bytes written. flip limits the buffer to
            // what was written, so the returned array is exactly 774 bytes.
            ByteBuffer bb = ByteBuffer.allocate(1024);
            ((Buffer) bb).clear();
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putShort(Track1Len);
            bb.put(CipherTrack1);
            bb.putShort(Track2Len);
            bb.put(CipherTrack2);
            bb.putShort(Track3Len);
            bb.put(CipherTrack3);
            ((Buffer) bb).flip();// limit = position; position = 0; mark = -1;

            int nLen = bb.limit();
            byte[] res = new byte[nLen];
            bb.get(res);

            return res;
        }

        /**
         * Reads in the same order as serialToBuffer. Input shorter than 774 bytes throws
         * BufferUnderflowException.
         */
        public void serialFromBuffer(byte[] data) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            Track1Len = bb.getShort();
            bb.get(CipherTrack1);
            Track2Len = bb.getShort();
            bb.get(CipherTrack2);
            Track3Len = bb.getShort();
            bb.get(CipherTrack3);
        }

    }

    /**
     * Mirrors the native encrypted-output layout: a little-endian short length, 256 data bytes, 10
     * KSN bytes, then 32 merchant id bytes.
     */
    private class ENC_OUTPUT_DATA_inner {
        public short EncLen;
        public byte[] EncData = new byte[256];
        public byte[] KsnOut = new byte[10];
        public byte[] MerchantId = new byte[32];

        public byte[] serialToBuffer() {
            // flip cuts the 1024-byte buffer down to the 300 bytes actually written.
            ByteBuffer bb = ByteBuffer.allocate(1024);
            ((Buffer) bb).clear();
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putShort(EncLen);
            bb.put(EncData);
            bb.put(KsnOut);
            bb.put(MerchantId);
            ((Buffer) bb).flip();// limit = position; position = 0; mark = -1;
            int nLen = bb.limit();
            byte[] res = new byte[nLen];
            bb.get(res);

            return res;
        }

        /**
         * The field order must match serialToBuffer. Input shorter than 300 bytes throws
         * BufferUnderflowException.
         */
        public void serialFromBuffer(byte[] data) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            EncLen = bb.getShort();
            bb.get(EncData);
            bb.get(KsnOut);
            bb.get(MerchantId);
        }
    }
}
