// Stand-in for the SumUp SDK's result of a card payment (an outside vendor SDK): the amount charged, tip
// included, the tip and the transaction's code, as the SDK hands them back in the "tx-info" extra.
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class TransactionInfo implements Parcelable {
    private final BigDecimal amount;
    private final BigDecimal tipAmount;
    private final String transactionCode;

    public TransactionInfo(BigDecimal amount, BigDecimal tipAmount, String transactionCode) {
        this.amount = amount;
        this.tipAmount = tipAmount;
        this.transactionCode = transactionCode;
    }

    public String getTransactionCode() {
        return transactionCode;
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
        dest.writeString(transactionCode);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(new BigDecimal(in.readString()), new BigDecimal(in.readString()), in.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
