package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A boolean out-value of the device service calls. Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class BooleanValue implements Parcelable {

    private boolean value;

    public BooleanValue() {
    }

    protected BooleanValue(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<BooleanValue> CREATOR = new Creator<BooleanValue>() {
        @Override
        public BooleanValue createFromParcel(Parcel in) {
            return new BooleanValue(in);
        }

        @Override
        public BooleanValue[] newArray(int size) {
            return new BooleanValue[size];
        }
    };

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Must read exactly what writeToParcel writes, or every later field in the parcel shifts.
     */
    public void readFromParcel(Parcel in) {
        // Any non-zero int reads as true, and writeToParcel writes only 1 or 0.
        value = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value ? 1 : 0);
    }
}
