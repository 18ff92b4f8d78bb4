/*
 * Reports a finished payment: the event holds the completed Payment, exposes its receipt, and
 * writes the payment to the parcel after the base event fields.
 */
package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.entities.Receipt;
import com.solralio.utilities.BaseParcel;

public class PaymentCompletedEvent extends TransactionEvent {
    public static final Parcelable.Creator<PaymentCompletedEvent> CREATOR = new BaseParcel.ParcelCreator();
    private Payment mPayment;

    void setPayment(Payment payment) {
        this.mPayment = payment;
    }

    public Payment getPayment() {
        return this.mPayment;
    }

    public Receipt getReceipt() {
        return this.getPayment().getReceipt();
    }

    public String getType() {
        return super.getType();
    }

    /**
     * The event type is always the payment-completed value, whatever the caller passes in.
     */
    protected PaymentCompletedEvent(String sessionId, int limitedParcelVersion, String invoiceId, Payment payment) {
        super(sessionId, limitedParcelVersion, "TRANSACTION_PAYMENT_COMPLETED", invoiceId);
        this.mPayment = payment;
    }

    /**
     * Reads the payment after the base fields, matching writeToParcel.
     */
    public PaymentCompletedEvent(Parcel in, int limitedParcelVersion) {
        super(in, limitedParcelVersion);
        this.mPayment = (Payment)in.readParcelable(Payment.class.getClassLoader());
    }

    /**
     * Passes the version on to the payment, when there is one, so the payment is written in the
     * same parcel version as the event.
     */
    public void setParcelVersion(int version) {
        super.setParcelVersion(version);
        if (this.getPayment() != null) {
            this.getPayment().setParcelVersion(version);
        }

    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.getPayment(), flags);
    }
}
