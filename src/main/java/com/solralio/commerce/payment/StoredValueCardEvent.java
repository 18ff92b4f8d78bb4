/*
 * Reports the outcome of a stored value card operation, together with the Payment it concerns. The
 * operations are activation, reload, unload and balance retrieval, each with a success type and a
 * failure type. One class serves all eight outcomes, and the type string passed to the constructor
 * tells them apart. Card details, balance and cashback are read through the payment. Each getter
 * returns null rather than failing when a link in that chain is missing.
 */
package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.entities.StoredValueCardInformation;
import com.solralio.utilities.BaseParcel;

import java.math.BigDecimal;

public class StoredValueCardEvent extends TransactionEvent {
    private static final String TAG = "StoredValueCardEvent";
    public static final String STORED_VALUE_CARD_ACTIVATED = "STORED_VALUE_CARD_ACTIVATED";
    public static final String STORED_VALUE_CARD_ACTIVATION_FAILED = "STORED_VALUE_CARD_ACTIVATION_FAILED";
    public static final String STORED_VALUE_CARD_RELOADED = "STORED_VALUE_CARD_RELOADED";
    public static final String STORED_VALUE_CARD_RELOAD_FAILED = "STORED_VALUE_CARD_RELOAD_FAILED";
    public static final String STORED_VALUE_CARD_UNLOADED = "STORED_VALUE_CARD_UNLOADED";
    public static final String STORED_VALUE_CARD_UNLOAD_FAILED = "STORED_VALUE_CARD_UNLOAD_FAILED";
    public static final String STORED_VALUE_CARD_BALANCE_RETRIEVED = "STORED_VALUE_CARD_BALANCE_RETRIEVED";
    public static final String STORED_VALUE_CARD_BALANCE_RETRIEVAL_FAILED = "STORED_VALUE_CARD_BALANCE_RETRIEVAL_FAILED";
    public static final Parcelable.Creator<StoredValueCardEvent> CREATOR = new BaseParcel.ParcelCreator();
    private Payment mPayment;

    public Payment getPayment() {
        return this.mPayment;
    }

    /**
     * Returns the card information only when it is a StoredValueCardInformation; any other card
     * information type gives null instead of a failed cast.
     */
    public StoredValueCardInformation getStoredValueCardInformation() {
        return this.getPayment() != null && this.getPayment().getCardInformation() != null && StoredValueCardInformation.class.isInstance(this.getPayment().getCardInformation()) ? (StoredValueCardInformation)this.getPayment().getCardInformation() : null;
    }

    /**
     * The balance is read from whatever card information type the payment holds, not only stored
     * value card information.
     */
    public BigDecimal getAvailableBalance() {
        return this.getPayment() != null && this.getPayment().getCardInformation() != null ? this.getPayment().getCardInformation().getAvailableBalance() : null;
    }

    public BigDecimal getCashbackAmount() {
        return this.getPayment() != null ? this.getPayment().getCashbackAmount() : null;
    }

    protected void setPayment(Payment payment) {
        this.mPayment = payment;
    }

    protected StoredValueCardEvent(String sessionId, int limitedParcelVersion, String type, String invoiceId, Payment payment) {
        super(sessionId, limitedParcelVersion, type, invoiceId);
        this.mPayment = payment;
    }

    /**
     * Reads the payment after the base fields, in the order writeToParcel writes it.
     */
    public StoredValueCardEvent(Parcel in, int limitedParcelVersion) {
        super(in, limitedParcelVersion);
        this.mPayment = (Payment)in.readParcelable(Payment.class.getClassLoader());
    }

    /**
     * Passes the version on to the payment, when present, so it is written in the same parcel
     * version as the event.
     */
    public void setParcelVersion(int version) {
        super.setParcelVersion(version);
        if (this.getPayment() != null) {
            this.getPayment().setParcelVersion(version);
        }

    }

    public void writeToParcel(Parcel dest, int flags) {
        Log.d("StoredValueCardEvent", "Writing to parcel");
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.getPayment(), flags);
        Log.d("StoredValueCardEvent", "Written to parcel");
    }
}
