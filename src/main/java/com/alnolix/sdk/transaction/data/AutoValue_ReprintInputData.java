/*
 * Makes ReprintInputData parcelable by writing its transaction id as one string and restoring it
 * from that string.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ReprintInputData extends $AutoValue_ReprintInputData {
    AutoValue_ReprintInputData(
            String transactionId) {
        super(transactionId);
    }

    public static final Parcelable.Creator<AutoValue_ReprintInputData> CREATOR = new Parcelable.Creator<AutoValue_ReprintInputData>() {
        @Override
        public AutoValue_ReprintInputData createFromParcel(Parcel in) {
            // The single readString here pairs with the single writeString in writeToParcel; the
            // superclass constructor receives whatever it returns.
            return new AutoValue_ReprintInputData(
                    in.readString());
        }

        @Override
        public AutoValue_ReprintInputData[] newArray(int size) {
            return new AutoValue_ReprintInputData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTransactionId());
    }
}
