/*
 * Makes Currency parcelable by writing the code, numeric code and minor unit in that order and
 * reading them back in the same order through CREATOR.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Currency extends $AutoValue_Currency {
    AutoValue_Currency(
            String code,
            int numericCode,
            int minorUnit) {
        super(code, numericCode, minorUnit);
    }

    public static final Parcelable.Creator<AutoValue_Currency> CREATOR = new Parcelable.Creator<AutoValue_Currency>() {
        @Override
        public AutoValue_Currency createFromParcel(Parcel in) {
            // Reads string, int, int; the two ints are told apart only by position, so reordering
            // the writes would silently swap numeric code and minor unit.
            return new AutoValue_Currency(
                    in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public AutoValue_Currency[] newArray(int size) {
            return new AutoValue_Currency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCode());
        dest.writeInt(getNumericCode());
        dest.writeInt(getMinorUnit());
    }
}
