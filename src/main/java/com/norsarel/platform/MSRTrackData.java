/*
 * Turns one raw swipe report into track fields chosen by the reader type passed to the
 * constructor. Only the MAGTEK1 path is filled in: it checks the report size and the reader's
 * encryption status, pulls the key serial number, and for each of the three tracks keeps the
 * encrypted bytes. Each track's decoded text then comes from the native MsrMDecode call when the
 * serial number matches a fixed prefix, or otherwise from the report's masked copy of that track.
 * All parsing runs once inside the constructor, and the getters only read the results.
 */
package com.norsarel.platform;

import android.util.Log;

import com.norsarel.platform.nativelib.NativePlatform;
import com.norsarel.platform.nativelib.NativePlatformConstants;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Class representing the track data returning from a swipe
 */
public class MSRTrackData {
    private static final String TAG = "MSRTrackData";

    static { System.loadLibrary("ncr_native_platform_interface"); }

    /**
     * These fields are written only by the constructor and the parse method it calls. Encrypted
     * tracks and the serial number stay null, and decoded tracks stay empty, unless a MAGTEK1
     * parse fills them.
     */
    private MSR.MSRType mMsrType;
    private byte[] mRawData;
    // raw encrypted data
    private byte[] mEncryptedTrack1;
    private byte[] mEncryptedTrack2;
    private byte[] mEncryptedTrack3;
    // decoded data
    private String mDecodedTrack1;
    private String mDecodedTrack2;
    private String mDecodedTrack3;
    // key serial number
    private byte[] mKsn;


    /**
     * Returns a copy, so callers cannot alter the stored serial number; null means no MAGTEK1
     * report with a valid key was parsed.
     */
    public byte[] getKsn() {
        if (mKsn != null) {
            return mKsn.clone();
        } else {
            return null;
        }
    }
    public byte[] getRawData() {
        if (mRawData != null) {
            return mRawData.clone();
        } else {
            return null;
        }
    }
    /**
     * Unlike getKsn and getRawData, these return the stored arrays themselves, so a caller's
     * writes change this object; null means the track length byte was zero or no parse ran.
     */
    public byte[] getEncryptedTrack1() { return mEncryptedTrack1; }
    public byte[] getEncryptedTrack2() {
        return mEncryptedTrack2;
    }
    public byte[] getEncryptedTrack3() {
        return mEncryptedTrack3;
    }
    /**
     * Each is "" when the track had neither decrypted nor masked data, or when its decryption
     * failed.
     */
    public String getDecodedTrack1() { return mDecodedTrack1; }
    public String getDecodedTrack2() { return mDecodedTrack2; }
    public String getDecodedTrack3() { return mDecodedTrack3; }

    public MSR.MSRType getMSRType() {
        return mMsrType;
    }

    /**
     * Matches only the first 28 bits, meaning three whole bytes plus the high nibble of the
     * fourth. Throws on input shorter than four bytes.
     */
    private boolean isDecryptOnTermKsid(byte ksid[]) {
        byte[] MAGTEK1_DECRYPT_ON_TERMINAL_KSID = {(byte)0x90, (byte)0x13, (byte)0x31, (byte)0x00};

        // only compare the top 28 bits
        if (ksid == null || ksid.length < 4) {
            throw new IllegalArgumentException(String.format("either ksid null or ksid not long enough"));
        }
        // For example, a fourth byte of 0x0A gives 0x0A & 0xF0 = 0x00, which equals the constant's
        // masked nibble, so that byte still matches.
        return (MAGTEK1_DECRYPT_ON_TERMINAL_KSID[0] == ksid[0] &&
                MAGTEK1_DECRYPT_ON_TERMINAL_KSID[1] == ksid[1] &&
                MAGTEK1_DECRYPT_ON_TERMINAL_KSID[2] == ksid[2] &&
                ((MAGTEK1_DECRYPT_ON_TERMINAL_KSID[3] & 0xF0) == (ksid[3] & 0xF0)));
    }

    /**
     * Decodes the whole array as UTF-8. If the charset lookup throws, it logs the error and
     * returns "" rather than null.
     */
    private String convertByteArrayToString(byte []data) {
        String s = "";
        if (data == null) {
            throw new IllegalArgumentException(String.format("null parameter passed in"));
        }
        try {
            s = new String(data, 0, data.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("MSRTrackData", String.format("byte array to UTF8 string conversion failed [%s]", e.getMessage()));
        }
        return s;
    }

    /**
     * Returns null when the native call reports any code other than success, and callers treat
     * that as a failed track.
     */
    private byte[] decryptMagtek1Data(byte[] encBuff, byte[] ksn) {
        if (encBuff == null || ksn == null) {
            throw new IllegalArgumentException(String.format("invalid argument passed in"));
        }
        byte[] buff = new byte[encBuff.length];
        // The output buffer is the same length as the input, so the decrypted text is at most as
        // long as the encrypted track.
        int errCode = NativePlatform.MsrMDecode(encBuff, encBuff.length, ksn, ksn.length, buff, buff.length);
        if (NativePlatformConstants.NPI_ERROR_SUCCESS != errCode) {
            Log.e(TAG, String.format("failed to decrypt track data, error = %d", errCode));
            return null;
        }
        return buff;
    }

    // MAGTEK1 data structure offsets
    private static final int MAGTEK1_T1_ENCRYPTED_DATA_INDEX = 7;
    /**
     * Offsets into the fixed 887-byte MAGTEK1 report. The three encrypted track areas start 112
     * bytes apart (7, 119, 231), as do the masked areas (508, 620, 732). The serial number spans
     * bytes 495 to 504, since the end index 505 is exclusive and is also where the track 1 masked
     * length byte sits.
     */
    private static final int MAGTEK1_T2_ENCRYPTED_DATA_INDEX = 119;
    private static final int MAGTEK1_T3_ENCRYPTED_DATA_INDEX = 231;
    private static final int MAGTEK1_T1_ENCRYPTED_DATA_LENGTH_INDEX = 3;
    private static final int MAGTEK1_T2_ENCRYPTED_DATA_LENGTH_INDEX = 4;
    private static final int MAGTEK1_T3_ENCRYPTED_DATA_LENGTH_INDEX = 5;
    private static final int MAGTEK1_DATA_STRUCT_SIZE = 887;
    private static final int MAGTEK1_READER_ENCRYPTION_STATUS_LSB_INDEX = 494;
    private static final int MAGTEK1_DUKPT_SERIAL_NUMBER_INDEX = 495;
    private static final int MAGTEK1_T1_MASKED_DATA_INDEX = 508;
    private static final int MAGTEK1_T2_MASKED_DATA_INDEX = 620;
    private static final int MAGTEK1_T3_MASKED_DATA_INDEX = 732;
    private static final int MAGTEK1_ENCRYPTION_STATUS_DUKPT_KEYS_EXHAUSTED = 0x01;
    private static final int MAGTEK1_ENCRYPTION_STATUS_INITIAL_DUKPT_KEY_INJECTED = 0x02;
    private static final int MAGTEK1_ENCRYPTION_STATUS_ENCRYPTION_ENABLED = 0x04;
    private static final int MAGTEK1_DUKPT_SERIAL_NUMBER_INDEX_END = 505;
    private static final int MAGTEK1_T1_MASKED_DATA_LENGTH_INDEX = 505;
    private static final int MAGTEK1_T2_MASKED_DATA_LENGTH_INDEX = 506;
    private static final int MAGTEK1_T3_MASKED_DATA_LENGTH_INDEX = 507;

    /**
     * Any report whose length is not exactly 887 is logged and left unparsed. The status byte
     * checks run in a fixed order: keys exhausted, then no initial key, then encryption off. The
     * first one that fails is logged, and the tracks are skipped.
     */
    private void parseMagtek1Data() {
        // check that we have the valid size
        if (mRawData.length != MAGTEK1_DATA_STRUCT_SIZE) {
            Log.e(TAG, String.format("Invalid struct data length %d", mRawData.length));
            return;
        }
        // make sure the MSH key is valid and encryption is enabled
        boolean validKey = true; // flag indicating a valid key
        // is the key exhausted?
        if (( mRawData[MAGTEK1_READER_ENCRYPTION_STATUS_LSB_INDEX] & MAGTEK1_ENCRYPTION_STATUS_DUKPT_KEYS_EXHAUSTED ) != 0) {
            validKey = false;
            Log.e(TAG, String.format("the MSR key has been exhausted"));
        } // or is the key missing?
        else if (( mRawData[MAGTEK1_READER_ENCRYPTION_STATUS_LSB_INDEX] & MAGTEK1_ENCRYPTION_STATUS_INITIAL_DUKPT_KEY_INJECTED ) == 0) {
            validKey = false;
            Log.e(TAG, String.format("the MSR key is missing"));
        } // or is encryption disabled?
        else if (( mRawData[MAGTEK1_READER_ENCRYPTION_STATUS_LSB_INDEX] & MAGTEK1_ENCRYPTION_STATUS_ENCRYPTION_ENABLED ) == 0) {
            validKey = false;
            Log.e(TAG, String.format("encryption hasn't been enabled on head"));
        }
        // if there's a valid key, continue
        if (validKey) {
            // Copies 505 - 495 = 10 bytes, enough for the four-byte minimum in
            // isDecryptOnTermKsid.
            mKsn = Arrays.copyOfRange(mRawData, MAGTEK1_DUKPT_SERIAL_NUMBER_INDEX, MAGTEK1_DUKPT_SERIAL_NUMBER_INDEX_END);
            // This single result picks decryption or the masked copy for all three tracks.
            boolean decryptOnTerm = isDecryptOnTermKsid(mKsn);
            byte t1Length = mRawData[MAGTEK1_T1_ENCRYPTED_DATA_LENGTH_INDEX];
            byte t1MaskedLength = mRawData[MAGTEK1_T1_MASKED_DATA_LENGTH_INDEX];
            // retrieve data track 1
            if (t1Length != 0) {
                // A length byte of 40, for example, copies bytes 7 through 46 of the report.
                mEncryptedTrack1 = Arrays.copyOfRange(mRawData, MAGTEK1_T1_ENCRYPTED_DATA_INDEX, MAGTEK1_T1_ENCRYPTED_DATA_INDEX + t1Length);
            }
            // decrypt t1
            if (decryptOnTerm && t1Length != 0) {
                // When decryption is chosen but fails, the decoded track stays "" and the masked
                // copy is not used, because the masked branch is an else of this one.
                byte[] buff = decryptMagtek1Data(mEncryptedTrack1, mKsn);
                if (buff == null) {
                    Log.e(TAG, String.format("t1 decryption failed"));
                } else {
                    mDecodedTrack1 = convertByteArrayToString(buff);
                }
            } // get the t1 masked data
            else if (t1MaskedLength != 0) {
                // Masked text is read straight from the report, for example bytes 508 through 527
                // when the masked length byte is 20.
                mDecodedTrack1 = convertByteArrayToString(Arrays.copyOfRange(mRawData, MAGTEK1_T1_MASKED_DATA_INDEX, MAGTEK1_T1_MASKED_DATA_INDEX + t1MaskedLength));
            }

            byte t2Length = mRawData[MAGTEK1_T2_ENCRYPTED_DATA_LENGTH_INDEX];
            byte t2MaskedLength = mRawData[MAGTEK1_T2_MASKED_DATA_LENGTH_INDEX];
            // retrieve data track 2
            if (t2Length != 0) {
                mEncryptedTrack2 = Arrays.copyOfRange(mRawData, MAGTEK1_T2_ENCRYPTED_DATA_INDEX, MAGTEK1_T2_ENCRYPTED_DATA_INDEX + t2Length);
            }
            // decrypt t2
            if (decryptOnTerm && t2Length != 0) {
                byte[] buff = decryptMagtek1Data(mEncryptedTrack2, mKsn);
                if (buff == null) {
                    Log.e(TAG, String.format("t2 decryption failed"));
                } else {
                    mDecodedTrack2 = convertByteArrayToString(buff);
                }
            } // get the t2 masked data
            else if (t2MaskedLength != 0) {
                mDecodedTrack2 = convertByteArrayToString(Arrays.copyOfRange(mRawData, MAGTEK1_T2_MASKED_DATA_INDEX, MAGTEK1_T2_MASKED_DATA_INDEX + t2MaskedLength));
            }

            byte t3Length = mRawData[MAGTEK1_T3_ENCRYPTED_DATA_LENGTH_INDEX];
            byte t3MaskedLength = mRawData[MAGTEK1_T3_MASKED_DATA_LENGTH_INDEX];
            // retrieve data track 3
            if (t3Length != 0) {
                mEncryptedTrack3 = Arrays.copyOfRange(mRawData, MAGTEK1_T3_ENCRYPTED_DATA_INDEX, MAGTEK1_T3_ENCRYPTED_DATA_INDEX + t3Length);
            }
            // decrypt t3
            if (decryptOnTerm && t3Length != 0) {
                byte[] buff = decryptMagtek1Data(mEncryptedTrack3, mKsn);
                if (buff == null) {
                    Log.e(TAG, String.format("t3 decryption failed"));
                } else {
                    mDecodedTrack3 = convertByteArrayToString(buff);
                }
            } // get the t3 masked data
            else if (t3MaskedLength != 0) {
                mDecodedTrack3 = convertByteArrayToString(Arrays.copyOfRange(mRawData, MAGTEK1_T3_MASKED_DATA_INDEX, MAGTEK1_T3_MASKED_DATA_INDEX + t3MaskedLength));
            }
        } // end if there's a valid key

    } // end parseMagtek1Data method

    // IDTECH is TBD
    private void parseIdTechData() {
    }

    /**
     * Throws on null data. A null type makes the switch below throw NullPointerException, since
     * Java cannot switch on a null enum.
     */
    public MSRTrackData(MSR.MSRType type, byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException(String.format("null parameter passed in"));
        }

        mMsrType = type;
        // Stored as a copy, so later changes to the caller's buffer do not affect the parsed
        // fields or getRawData.
        mRawData = data.clone();
        // Empty strings rather than null, so the decoded getters never return null.
        mDecodedTrack1 = "";
        mDecodedTrack2 = "";
        mDecodedTrack3 = "";
        mKsn = null;

        // IDTECH reaches an empty parser, while UNKNOWN and MAGTEK2 parse nothing. For those types
        // only the type and raw bytes are set.
        switch(type) {
            case MAGTEK1:
                parseMagtek1Data();
                break;

            case IDTECH:
                parseIdTechData();
                break;

            default:
                break;
        }
    }
}
