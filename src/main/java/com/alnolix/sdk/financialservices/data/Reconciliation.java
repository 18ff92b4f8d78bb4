/*
 * Public value type pairing a local balance with a host balance. create goes through the builder,
 * and CREATOR passes unmarshalling straight to AutoValue_Reconciliation. That class writes the
 * local balance before the host balance, regardless of the accessor order declared here.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Reconciliation implements Parcelable {

    public static final Creator<Reconciliation> CREATOR = new Creator<Reconciliation>() {
        @Override
        public Reconciliation createFromParcel(Parcel in) {
            return AutoValue_Reconciliation.CREATOR.createFromParcel(in);
        }

        @Override
        public Reconciliation[] newArray(int size) {
            return AutoValue_Reconciliation.CREATOR.newArray(size);
        }
    };

    /**
     * Arguments go local first, then host. Both are Balance, so callers get no type error if they
     * pass them the wrong way round.
     */
    public static Reconciliation create(Balance localBalance,
            Balance hostBalance) {
        return builder()
                .setLocalBalance(localBalance)
                .setHostBalance(hostBalance)
                .build();
    }

    public abstract Balance hostBalance();

    public abstract Balance localBalance();

    static Reconciliation.Builder builder() {
        return new $AutoValue_Reconciliation.Builder();
    }

    abstract static class Builder {
        abstract Reconciliation.Builder setHostBalance(Balance value);

        abstract Reconciliation.Builder setLocalBalance(Balance value);

        abstract Reconciliation build();
    }

}
