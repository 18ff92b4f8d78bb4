package com.brirara.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The identifier of a key access profile of the pinpad, as raw bytes (empty by default).
 */
public class KAPId implements Parcelable {

    /**
     * Starts empty, so a new id writes a zero-length array and getBytes has an array to clone.
     */
    private byte[] bytes = new byte[0];

    public KAPId() {
    }

    protected KAPId(Parcel in) {
        bytes = in.createByteArray();
    }

    public static final Creator<KAPId> CREATOR = new Creator<KAPId>() {
        @Override
        public KAPId createFromParcel(Parcel in) {
            return new KAPId(in);
        }

        @Override
        public KAPId[] newArray(int size) {
            return new KAPId[size];
        }
    };

    public byte[] getBytes() {
        // A copy, so callers cannot change the id held here.
        return bytes.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
    }
}
