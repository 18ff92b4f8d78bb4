/*
 * Makes RecoveryInputData parcelable by storing its recovery id as a single int and reading it
 * back into a new instance.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_RecoveryInputData extends $AutoValue_RecoveryInputData {
    AutoValue_RecoveryInputData(
            int recoveryId) {
        super(recoveryId);
    }

    public static final Parcelable.Creator<AutoValue_RecoveryInputData> CREATOR = new Parcelable.Creator<AutoValue_RecoveryInputData>() {
        @Override
        public AutoValue_RecoveryInputData createFromParcel(Parcel in) {
            // Reads exactly the one int that writeToParcel writes, so adding a field means adding
            // a matching write and read at the same position.
            return new AutoValue_RecoveryInputData(
                    in.readInt());
        }

        @Override
        public AutoValue_RecoveryInputData[] newArray(int size) {
            return new AutoValue_RecoveryInputData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRecoveryId());
    }
}
