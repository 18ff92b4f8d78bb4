package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A byte-array out-value of the device service calls (data read from a port). Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class BytesValue implements Parcelable {

    private byte[] value;

    public BytesValue() {
    }

    protected BytesValue(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<BytesValue> CREATOR = new Creator<BytesValue>() {
        @Override
        public BytesValue createFromParcel(Parcel in) {
            return new BytesValue(in);
        }

        @Override
        public BytesValue[] newArray(int size) {
            return new BytesValue[size];
        }
    };

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void readFromParcel(Parcel in) {
        // createByteArray gives null when a null array was written. A new BytesValue writes null,
        // so getValue may return null after a round trip.
        value = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(value);
    }
}
