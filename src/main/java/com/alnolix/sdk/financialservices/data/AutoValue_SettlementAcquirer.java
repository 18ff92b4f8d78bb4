/*
 * Parcel form of SettlementAcquirer: the acquirer id behind a 0/1 null marker, then the list of
 * SettlementCurrency values via writeList, read back in the same order into the constructor.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

import java.util.List;

final class AutoValue_SettlementAcquirer extends $AutoValue_SettlementAcquirer {

    public static final Creator<AutoValue_SettlementAcquirer> CREATOR = new Creator<AutoValue_SettlementAcquirer>() {
        @Override
        public AutoValue_SettlementAcquirer createFromParcel(Parcel in) {
            return new AutoValue_SettlementAcquirer(
                in.readInt() == 0 ? in.readString() : null,
                in.readArrayList(SettlementAcquirer.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_SettlementAcquirer[] newArray(int size) {
            return new AutoValue_SettlementAcquirer[size];
        }
    };

    AutoValue_SettlementAcquirer(
        String acquirerId,
        List<SettlementCurrency> currencies) {
        super(acquirerId, currencies);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (acquirerId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(acquirerId());
        }
        dest.writeList(currencies());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
