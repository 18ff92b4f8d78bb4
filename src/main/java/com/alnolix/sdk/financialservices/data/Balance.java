/*
 * Public value type for a credit and debit total: two amounts and two transaction counts. create
 * fills a builder and builds it, and CREATOR hands unmarshalling to AutoValue_Balance, so both
 * routes yield the same concrete subclass. The field order in a parcel is fixed by
 * AutoValue_Balance, not by the order of the accessors below.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public abstract class Balance implements Parcelable {

    /**
     * Because of this delegation, a parcel read through Balance.CREATOR produces exactly what
     * AutoValue_Balance.CREATOR would.
     */
    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel in) {
            return AutoValue_Balance.CREATOR.createFromParcel(in);
        }

        @Override
        public Balance[] newArray(int size) {
            return AutoValue_Balance.CREATOR.newArray(size);
        }
    };

    public static Balance create(BigDecimal creditAmount,
            BigDecimal debitAmount,
            Long creditTransactionCount,
            Long debitTransactionCount) {
        return builder()
                .setCreditAmount(creditAmount)
                .setDebitAmount(debitAmount)
                .setCreditTransactionCount(creditTransactionCount)
                .setDebitTransactionCount(debitTransactionCount)
                .build();
    }

    public abstract BigDecimal creditAmount();

    public abstract Long creditTransactionCount();

    public abstract BigDecimal debitAmount();

    public abstract Long debitTransactionCount();

    static Balance.Builder builder() {
        return new $AutoValue_Balance.Builder();
    }

    abstract static class Builder {
        abstract Balance.Builder setCreditAmount(BigDecimal value);

        abstract Balance.Builder setDebitAmount(BigDecimal value);

        abstract Balance.Builder setCreditTransactionCount(Long value);

        abstract Balance.Builder setDebitTransactionCount(Long value);

        abstract Balance build();
    }
}
