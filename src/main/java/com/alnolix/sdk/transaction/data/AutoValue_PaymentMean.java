/*
 * Makes PaymentMean parcelable as an int value followed by the label and service class strings,
 * read back in that same order.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_PaymentMean extends $AutoValue_PaymentMean {
    AutoValue_PaymentMean(
            int value,
            String label,
            String serviceClass) {
        super(value, label, serviceClass);
    }

    public static final Parcelable.Creator<AutoValue_PaymentMean> CREATOR = new Parcelable.Creator<AutoValue_PaymentMean>() {
        @Override
        public AutoValue_PaymentMean createFromParcel(Parcel in) {
            // Label and service class are both strings, so swapping either the writes or the reads
            // would exchange them without any error.
            return new AutoValue_PaymentMean(
                    in.readInt(), in.readString(), in.readString());
        }

        @Override
        public AutoValue_PaymentMean[] newArray(int size) {
            return new AutoValue_PaymentMean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getValue());
        dest.writeString(getLabel());
        dest.writeString(getServiceClass());
    }
}
