/*
 * Sealed outcome of the PayPal QR code refund flow: Canceled, Failed with a reason, or Completed
 * with the refund record. The parent has no CREATOR; writeParcelable, as used for Intent extras,
 * records the concrete class name and reads back through that subclass's CREATOR, so each subclass
 * parcels only its own fields.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import android.os.Parcel
import android.os.Parcelable

import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundFailureReason

/**
 * Represents the state of a QRC refund operation
 */
sealed class PayPalQrcRefundResult : Parcelable {

    /**
     * This process was not completed
     */
    class Canceled : PayPalQrcRefundResult() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes only a marker 1; createFromParcel maps a read 0 to null and any other value
            // to a new Canceled.
            dest.writeInt(1)
        }

        override fun toString() = super.toString() + "#Canceled"

        companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(parcel: Parcel): Canceled? {
                return when (parcel.readInt()) {
                    0 -> null
                    else -> Canceled()
                }
            }

            override fun newArray(size: Int): Array<Canceled?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This process has failed
     */
    class Failed(val reason: PayPalQrcRefundFailureReason) : PayPalQrcRefundResult() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Nested writeParcelable also stores the reason's class name, so readParcelable below
            // can find its creator; the !! there throws if null was written.
            parcel.writeParcelable(reason, flags)
        }

        override fun toString() = super.toString() + "#Failed"

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(parcel: Parcel): Failed {
                return Failed(parcel.readParcelable(Failed::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Failed?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This process has succeeded
     */
    class Completed(val payment: PayPalQrcRefund) : PayPalQrcRefundResult() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Inlines the refund fields with no class header, so createFromParcel must call
            // PayPalQrcRefund.CREATOR directly rather than readParcelable.
            payment.writeToParcel(parcel, 0)
        }

        override fun toString() = super.toString() + "#Completed"

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(parcel: Parcel): Completed {
                return Completed(PayPalQrcRefund.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Subclasses append their own tag, giving for example PayPalQrcPaymentResult#Failed.
     */
    override fun toString() = "PayPalQrcPaymentResult"

    companion object
}
