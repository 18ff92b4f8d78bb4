/*
 * Parcel form of SettlementInputData: the acquirer id and merchant id, each behind a 0/1 null
 * marker, then the settlement type as a plain int, read back in that order.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

final class AutoValue_SettlementInputData extends $AutoValue_SettlementInputData {

    public static final Creator<AutoValue_SettlementInputData> CREATOR = new Creator<AutoValue_SettlementInputData>() {
        @Override
        public AutoValue_SettlementInputData createFromParcel(Parcel in) {
            // Both ids are strings, so these reads must keep the same order as the writes below,
            // or the ids would swap without any error.
            return new AutoValue_SettlementInputData(
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt()
            );
        }

        @Override
        public AutoValue_SettlementInputData[] newArray(int size) {
            return new AutoValue_SettlementInputData[size];
        }
    };

    AutoValue_SettlementInputData(
        String acquirerId,
        String merchantId,
        int settlementType) {
        super(acquirerId, merchantId, settlementType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (acquirerId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(acquirerId());
        }
        if (merchantId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(merchantId());
        }
        // The int settlement type is always written, so it needs no marker.
        dest.writeInt(settlementType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
