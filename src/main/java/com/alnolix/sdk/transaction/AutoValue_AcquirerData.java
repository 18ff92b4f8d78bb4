/*
 * Adds parcel support to the acquirer value. writeToParcel writes the id and then the name as
 * strings, and CREATOR reads them back in that same order, so both sides must change together or
 * the two fields swap.
 */
package com.alnolix.sdk.transaction;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_AcquirerData extends $AutoValue_AcquirerData {

    AutoValue_AcquirerData(String acquirerId, String acquirerName) {
        super(acquirerId, acquirerName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acquirerId());
        dest.writeString(acquirerName());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<AutoValue_AcquirerData> CREATOR
            = new Parcelable.Creator<AutoValue_AcquirerData>() {
        @Override
        public AutoValue_AcquirerData createFromParcel(Parcel in) {
            return new AutoValue_AcquirerData(
                    in.readString(), in.readString());
        }

        @Override
        public AutoValue_AcquirerData[] newArray(int size) {
            return new AutoValue_AcquirerData[size];
        }
    };
}
