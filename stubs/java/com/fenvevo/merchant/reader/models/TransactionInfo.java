// Stand-in for the SumUp SDK's result of a card payment (an outside vendor SDK): the amount charged, tip
// included, and the tip, as the SDK hands them back in the "tx-info" extra.
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class TransactionInfo implements Parcelable {
    private final BigDecimal amount;
    private final BigDecimal tipAmount;

    public TransactionInfo(BigDecimal amount, BigDecimal tipAmount) {
        this.amount = amount;
        this.tipAmount = tipAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount.toPlainString());
        dest.writeString(tipAmount.toPlainString());
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(new BigDecimal(in.readString()), new BigDecimal(in.readString()));
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
