package com.brirara.apiservice.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A string out-value of the device service calls. Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class StringValue implements Parcelable {

    private String value;

    public StringValue() {
    }

    protected StringValue(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<StringValue> CREATOR = new Creator<StringValue>() {
        @Override
        public StringValue createFromParcel(Parcel in) {
            return new StringValue(in);
        }

        @Override
        public StringValue[] newArray(int size) {
            return new StringValue[size];
        }
    };

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Reads the single string that writeToParcel writes, so the two must stay in step.
     */
    public void readFromParcel(Parcel in) {
        // readString gives null when null was written, so an unset value comes back as null.
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
