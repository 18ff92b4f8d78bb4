/*
 * Parcel form of SettlementMerchant: the merchant id behind a 0/1 null marker, then its
 * SettlementAcquirer list via writeList. createFromParcel reads the same two items in that order.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

import java.util.List;

final class AutoValue_SettlementMerchant extends $AutoValue_SettlementMerchant {

    public static final Creator<AutoValue_SettlementMerchant> CREATOR = new Creator<AutoValue_SettlementMerchant>() {
        @Override
        public AutoValue_SettlementMerchant createFromParcel(Parcel in) {
            return new AutoValue_SettlementMerchant(
                in.readInt() == 0 ? in.readString() : null,
                in.readArrayList(SettlementMerchant.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_SettlementMerchant[] newArray(int size) {
            return new AutoValue_SettlementMerchant[size];
        }
    };

    AutoValue_SettlementMerchant(
        String merchantId,
        List<SettlementAcquirer> acquirers) {
        super(merchantId, acquirers);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (merchantId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(merchantId());
        }
        // Each acquirer is itself Parcelable, so writeList stores it in its own parcel form, which
        // in turn carries its currencies. The result is a nested merchant, acquirer, currency
        // tree.
        dest.writeList(acquirers());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
