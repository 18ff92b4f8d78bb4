/*
 * Adds Parcel support to the buzzer value: writeToParcel writes duration, frequency and volume as
 * three ints, and CREATOR reads them back in that same order, so the two must change together.
 */
package com.alnolix.sdk.device.buzzer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable implementation.
 */
final class AutoValue_BuzzerInputData extends $AutoValue_BuzzerInputData {

    public static final Parcelable.Creator<AutoValue_BuzzerInputData> CREATOR = new Parcelable.Creator<AutoValue_BuzzerInputData>() {
        @Override
        public AutoValue_BuzzerInputData createFromParcel(Parcel in) {
            // Java evaluates the three readInt calls left to right, matching the write order
            // duration, frequency, volume.
            return new AutoValue_BuzzerInputData(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public AutoValue_BuzzerInputData[] newArray(int size) {
            return new AutoValue_BuzzerInputData[size];
        }
    };

    AutoValue_BuzzerInputData(
            Integer duration,
            Integer frequency,
            Integer volume) {
        super(duration, frequency, volume);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDuration());
        dest.writeInt(getFrequency());
        dest.writeInt(getVolume());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
