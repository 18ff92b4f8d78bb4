/*
 * Makes Merchant parcelable by writing its five strings as a fixed sequence and rebuilding it from
 * the same sequence.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Merchant extends $AutoValue_Merchant {
    AutoValue_Merchant(
            String address1,
            String address2,
            String merchantCompanyName,
            String merchantId,
            String merchantName) {
        super(address1, address2, merchantCompanyName, merchantId, merchantName);
    }

    public static final Parcelable.Creator<AutoValue_Merchant> CREATOR = new Parcelable.Creator<AutoValue_Merchant>() {
        @Override
        public AutoValue_Merchant createFromParcel(Parcel in) {
            // All five fields are strings, so the parcel holds no type cue: position alone maps
            // each read to address1, address2, company name, merchant id and merchant name,
            // matching writeToParcel.
            return new AutoValue_Merchant(
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AutoValue_Merchant[] newArray(int size) {
            return new AutoValue_Merchant[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the constructor arguments in createFromParcel.
        dest.writeString(address1());
        dest.writeString(address2());
        dest.writeString(merchantCompanyName());
        dest.writeString(merchantId());
        dest.writeString(merchantName());
    }
}
