/*
 * Adds Parcel support to the acquirer response: writeToParcel writes the acquirer list followed by
 * a flagged merchant id, and CREATOR reads them back in the same order.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.sdk.transaction.AcquirerData;

import java.util.List;

final class AutoValue_AcquirerResponseData extends $AutoValue_AcquirerResponseData {
    AutoValue_AcquirerResponseData(
            List<AcquirerData> acquirers,
            String merchantId) {
        super(acquirers, merchantId);
    }


    public static final Parcelable.Creator<AutoValue_AcquirerResponseData> CREATOR = new Parcelable.Creator<AutoValue_AcquirerResponseData>() {
        @Override
        public AutoValue_AcquirerResponseData createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the list is read before the merchant flag,
            // matching the write order; the AcquirerResponseData class loader is passed so the
            // list's elements can be rebuilt.
            return new AutoValue_AcquirerResponseData(
                    (List<AcquirerData>) in.readArrayList(AcquirerResponseData.class.getClassLoader()), in.readInt() == 0 ? in.readString() : null);
        }

        @Override
        public AutoValue_AcquirerResponseData[] newArray(int size) {
            return new AutoValue_AcquirerResponseData[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(acquirers());
        // Flag 1 marks a null merchant id and 0 a present one; createFromParcel reads a string
        // only when the flag is 0, so a null id round-trips as null.
        if (merchantId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(merchantId());
        }
    }
}
