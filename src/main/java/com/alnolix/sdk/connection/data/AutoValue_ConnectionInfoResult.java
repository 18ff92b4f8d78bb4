/*
 * Adds Parcel support to the status value: writeToParcel stores the status as a single int, 1 for
 * true and 0 for false, and CREATOR reads that int back into a new instance.
 */
package com.alnolix.sdk.connection.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ConnectionInfoResult extends $AutoValue_ConnectionInfoResult {

    AutoValue_ConnectionInfoResult(Boolean status) {
        super(status);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxing is safe here because the superclass constructor rejects a null status.
        dest.writeInt(getStatus() ? 1 : 0);
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<AutoValue_ConnectionInfoResult> CREATOR = new Parcelable.Creator<AutoValue_ConnectionInfoResult>() {
        @Override
        public AutoValue_ConnectionInfoResult createFromParcel(Parcel in) {
            // Only 1 reads as true; any other int, not just 0, becomes false.
            return new AutoValue_ConnectionInfoResult(in.readInt() == 1);
        }

        @Override
        public AutoValue_ConnectionInfoResult[] newArray(int size) {
            return new AutoValue_ConnectionInfoResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
