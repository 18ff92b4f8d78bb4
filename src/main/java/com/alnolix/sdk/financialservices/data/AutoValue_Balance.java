/*
 * Android parcel form of Balance. Each of the four nullable fields is written as an int marker, 0
 * when a value follows and 1 when the field is null. createFromParcel reads them back in the same
 * order: credit amount, debit amount, credit count, debit count.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

import java.math.BigDecimal;

final class AutoValue_Balance extends $AutoValue_Balance {

    public static final Creator<AutoValue_Balance> CREATOR = new Creator<AutoValue_Balance>() {
        @Override
        public AutoValue_Balance createFromParcel(Parcel in) {
            // Argument order here must match both the constructor and writeToParcel. Swapping two
            // lines would silently swap credit and debit values, since they share a type.
            return new AutoValue_Balance(
                in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
                in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
                in.readInt() == 0 ? in.readLong() : null,
                in.readInt() == 0 ? in.readLong() : null
            );
        }

        @Override
        public AutoValue_Balance[] newArray(int size) {
            return new AutoValue_Balance[size];
        }
    };

    AutoValue_Balance(
        BigDecimal creditAmount,
        BigDecimal debitAmount,
        Long creditTransactionCount,
        Long debitTransactionCount) {
        super(creditAmount, debitAmount, creditTransactionCount, debitTransactionCount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (creditAmount() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // BigDecimal is written through Java serialization, so the amount keeps its scale as
            // well as its value.
            dest.writeSerializable(creditAmount());
        }
        if (debitAmount() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeSerializable(debitAmount());
        }
        if (creditTransactionCount() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeLong(creditTransactionCount());
        }
        if (debitTransactionCount() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeLong(debitTransactionCount());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
