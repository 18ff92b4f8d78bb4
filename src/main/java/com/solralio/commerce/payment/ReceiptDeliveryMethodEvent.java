/*
 * Tells a listener how the customer wants the receipt delivered: a numeric method plus, for e-mail
 * and phone delivery, the address or number. Each getter returns the value only when the method
 * matches its kind, so a phone number is never returned as an email.
 */
package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

public class ReceiptDeliveryMethodEvent extends TransactionEvent {
    public static final String TYPE = "RECEIPT_DELIVERY_METHOD_EVENT";
    public static final Parcelable.Creator<ReceiptDeliveryMethodEvent> CREATOR = new BaseParcel.ParcelCreator();
    private final int mDeliveryMethod;
    private final String mDeliveryValue;

    public int getDeliveryMethod() {
        return this.mDeliveryMethod;
    }

    public String getCustomerPhoneNumber() {
        // Only method 3 returns the value as a phone number; any other method returns null.
        return this.mDeliveryMethod == 3 ? this.mDeliveryValue : null;
    }

    public String getCustomerEmail() {
        return this.mDeliveryMethod == 2 ? this.mDeliveryValue : null;
    }

    // Only e-mail (2) and phone number (3) delivery carry a value.
    private boolean hasValueForType() {
        return this.mDeliveryMethod == 2 || this.mDeliveryMethod == 3;
    }

    protected ReceiptDeliveryMethodEvent(String sessionId, int limitedParcelVersion, String invoiceId, int deliveryMethod, String deliveryValue) {
        super(sessionId, limitedParcelVersion, "RECEIPT_DELIVERY_METHOD_EVENT", invoiceId);
        this.mDeliveryMethod = deliveryMethod;
        this.mDeliveryValue = deliveryValue;
    }

    public ReceiptDeliveryMethodEvent(Parcel in, int limitedParcelVersion) {
        super(in, limitedParcelVersion);
        this.mDeliveryMethod = in.readInt();
        // The value is read only for the methods that write one, which keeps the parcel aligned
        // with writeToParcel; for other methods the value is null after unparcelling even if one
        // was given at construction.
        if (this.hasValueForType()) {
            this.mDeliveryValue = in.readString();
        } else {
            this.mDeliveryValue = null;
        }

    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mDeliveryMethod);
        if (this.hasValueForType()) {
            dest.writeString(this.mDeliveryValue);
        }

    }

    public String getType() {
        return "RECEIPT_DELIVERY_METHOD_EVENT";
    }
}
