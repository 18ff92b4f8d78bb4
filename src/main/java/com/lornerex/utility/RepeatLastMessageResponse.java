/*
 * Parcelable result of repeating the last message: an overall result, an amount, a transaction
 * reference number and a currency code, all kept as strings. The parcel layout starts with the TAG
 * string, followed by the four fields. writeToParcel and the Parcel constructor must agree on that
 * layout.
 */
package com.lornerex.utility;

import GALTADEX.OPI.Message.CardServiceResponseOverallResult;

import android.os.Parcel;
import android.os.Parcelable;

public class RepeatLastMessageResponse implements Parcelable {

    /**
     * Its fixed value becomes the leading string of every parcel this class writes.
     */
    private final String TAG = "RepeatLastMessageResponse";
    private String overallResult;
    private String amount;
    private String transactionReferenceNumber;
    private String currencyIso;


    /**
     * Skips the leading tag, then reads the four strings in the same order as the constructor arguments.
     */
    protected RepeatLastMessageResponse(Parcel in) {
        in.readString();
        overallResult = in.readString();
        amount = in.readString();
        transactionReferenceNumber = in.readString();
        currencyIso = in.readString();
    }

    public RepeatLastMessageResponse(String overallResult, String amount,String transactionReferenceNumber,String currencyIso) {
        this.overallResult = overallResult;
        this.amount = amount;
        this.transactionReferenceNumber = transactionReferenceNumber;
        this.currencyIso = currencyIso;
    }

    public static final Creator<RepeatLastMessageResponse> CREATOR = new Creator<RepeatLastMessageResponse>() {
        @Override
        public RepeatLastMessageResponse createFromParcel(Parcel in) {
            return new RepeatLastMessageResponse(in);
        }

        @Override
        public RepeatLastMessageResponse[] newArray(int size) {
            return new RepeatLastMessageResponse[size];
        }
    };

    /**
     * True only when the stored string equals the text of
     * CardServiceResponseOverallResult.Success, and false for any other value; the raw string has
     * no getter.
     */
    public boolean getOverallResult() {
        return overallResult.equals(CardServiceResponseOverallResult.Success.toString());
    }

    public void setOverallResult(String overallResult) {
        this.overallResult = overallResult;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransactionReferenceNumber() {
        return transactionReferenceNumber;
    }

    public void setTransactionReferenceNumber(String transactionReferenceNumber) {
        this.transactionReferenceNumber = transactionReferenceNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so that the reading side can skip it; it carries no field data.
        dest.writeString(TAG);
        dest.writeString(overallResult);
        dest.writeString(amount);
        dest.writeString(transactionReferenceNumber);
        dest.writeString(currencyIso);
    }

    public String getCurrencyIso() {
        return currencyIso;
    }
}
