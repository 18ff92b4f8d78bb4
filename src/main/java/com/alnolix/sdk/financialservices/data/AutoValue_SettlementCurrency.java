/*
 * Parcel form of SettlementCurrency, written and read in constructor order: reconciliation,
 * currency code, settlement date, status, previous session, then current session. Nested types go
 * through writeParcelable, and the date and status each carry a 0/1 null marker. The primitive
 * currency code is written bare because it cannot be null.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

final class AutoValue_SettlementCurrency extends $AutoValue_SettlementCurrency {

    public static final Creator<AutoValue_SettlementCurrency> CREATOR = new Creator<AutoValue_SettlementCurrency>() {
        @Override
        public AutoValue_SettlementCurrency createFromParcel(Parcel in) {
            return new AutoValue_SettlementCurrency(
                in.readParcelable(SettlementCurrency.class.getClassLoader()),
                in.readInt(),
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? Enum.valueOf(ReconciliationStatus.class, in.readString()) : null,
                in.readParcelable(SettlementCurrency.class.getClassLoader()),
                in.readParcelable(SettlementCurrency.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_SettlementCurrency[] newArray(int size) {
            return new AutoValue_SettlementCurrency[size];
        }
    };

    AutoValue_SettlementCurrency(
        Reconciliation reconciliation,
        int currencyCode,
        String settlementDate,
        ReconciliationStatus status,
        Session previousSession,
        Session currentSession) {
        super(reconciliation, currencyCode, settlementDate, status, previousSession, currentSession);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(reconciliation(), flags);
        dest.writeInt(currencyCode());
        if (settlementDate() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(settlementDate());
        }
        if (status() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // Renaming a constant changes what is written here, so both ends must agree on names
            // such as TOTALS_AGREED.
            dest.writeString(status().name());
        }
        dest.writeParcelable(previousSession(), flags);
        dest.writeParcelable(currentSession(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
