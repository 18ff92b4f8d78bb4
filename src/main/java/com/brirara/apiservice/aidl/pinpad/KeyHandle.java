/*
 * A Parcelable value that names a key by a KAPId plus two ints, keySystem and keyId. It crosses
 * Binder through writeToParcel and CREATOR, which use the same field order. getBytes flattens it
 * by concatenating the KAPId bytes with both ints narrowed to shorts.
 */
package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirara.apiservice.aidl.util.ByteUtil;

public class KeyHandle implements Parcelable {
    
    private KAPId kapId;
    
    private int keySystem;
    
    private int keyId;

    /**
     * A fresh KAPId is used instead of null, so getBytes works on a default-built handle.
     */
    public KeyHandle() {
        kapId = new KAPId();
        keySystem = 0;
        keyId = 0;
    }
    
    public KeyHandle(KAPId kapId, int keySystem, int keyId) {
        this.kapId = kapId;
        this.keySystem = keySystem;
        this.keyId = keyId;
    }

    public KeyHandle(int keySystem, int keyId) {
        kapId = new KAPId();
        this.keySystem = keySystem;
        this.keyId = keyId;
    }

    protected KeyHandle(Parcel in) {
        // The read order kapId, keySystem, keyId must match writeToParcel. If setKapId(null) was
        // used before sending, kapId arrives as null and getBytes would then throw.
        kapId = in.readParcelable(KAPId.class.getClassLoader());
        keySystem = in.readInt();
        keyId = in.readInt();
    }

    public static final Creator<KeyHandle> CREATOR = new Creator<KeyHandle>() {
        @Override
        public KeyHandle createFromParcel(Parcel in) {
            return new KeyHandle(in);
        }

        @Override
        public KeyHandle[] newArray(int size) {
            return new KeyHandle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(kapId, flags);
        parcel.writeInt(keySystem);
        parcel.writeInt(keyId);
    }

    public KAPId getKapId() {
        return kapId;
    }

    public void setKapId(KAPId kapId) {
        this.kapId = kapId;
    }

    public int getKeySystem() {
        return keySystem;
    }

    public void setKeySystem(int keySystem) {
        this.keySystem = keySystem;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public byte[] getBytes() {
        // The casts to short keep only the low 16 bits of each int. For example, keyId 65537
        // (0x10001) contributes the same bytes as keyId 1.
        return ByteUtil.merage(kapId.getBytes(), ByteUtil.getBytes((short) keySystem), ByteUtil.getBytes((short) keyId));
    }
}
