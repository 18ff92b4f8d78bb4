/*
 * Parcel form of Reconciliation: the local balance and then the host balance are written as nested
 * parcelables and read back in that order into the constructor. Both are resolved with this
 * package's class loader, which also loads Balance.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

final class AutoValue_Reconciliation extends $AutoValue_Reconciliation {

    public static final Creator<AutoValue_Reconciliation> CREATOR = new Creator<AutoValue_Reconciliation>() {
        @Override
        public AutoValue_Reconciliation createFromParcel(Parcel in) {
            return new AutoValue_Reconciliation(
                in.readParcelable(Reconciliation.class.getClassLoader()),
                in.readParcelable(Reconciliation.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_Reconciliation[] newArray(int size) {
            return new AutoValue_Reconciliation[size];
        }
    };

    AutoValue_Reconciliation(
        Balance localBalance,
        Balance hostBalance) {
        super(localBalance, hostBalance);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters because reading expects local first. Both fields have the same type, so a
        // swap here would go unnoticed.
        dest.writeParcelable(localBalance(), flags);
        dest.writeParcelable(hostBalance(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
