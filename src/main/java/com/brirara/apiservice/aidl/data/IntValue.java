package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An int value of the device service calls. Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class IntValue implements Parcelable {

    /**
     * Stays 0 until it is set or read from a parcel.
     */
    private int value;

    public IntValue() {
    }

    protected IntValue(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IntValue> CREATOR = new Creator<IntValue>() {
        @Override
        public IntValue createFromParcel(Parcel in) {
            return new IntValue(in);
        }

        @Override
        public IntValue[] newArray(int size) {
            return new IntValue[size];
        }
    };

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Reads the one int that writeToParcel writes, so both must change together to keep the parcel
     * layout.
     */
    public void readFromParcel(Parcel in) {
        value = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
