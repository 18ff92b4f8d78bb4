/*
 * Models why a PayPal QR-code payment failed as a sealed set of Parcelable classes, so a reason
 * can travel inside an Intent. Seven of the classes carry no data: each writes a single int 1, and
 * its CREATOR reads one int back, returning null for 0 and a fresh instance otherwise.
 * AboveMaximum and BelowMinimum instead write and read their amount as one long. toString appends
 * "#" and the class name to the base name, for example PayPalQrcPaymentFailureReason#Timeout.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * None of the classes override equals, so two instances of the same reason are not equal; compare
 * them with is checks or a when over the type.
 */
sealed class PayPalQrcPaymentFailureReason : Parcelable {
    override fun toString() = "PayPalQrcPaymentFailureReason"
    class Timeout : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#Timeout"
        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is where
         * Android's Parcel looks up the creator.
         */
        companion object CREATOR : Parcelable.Creator<Timeout> {
            /**
             * The int only marks presence. Because writeToParcel always writes 1, a round trip
             * yields a new Timeout, while a 0 in the parcel yields null.
             */
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> Timeout()
            }
            /**
             * Returns an array of the requested size filled with nulls.
             */
            override fun newArray(size: Int) = arrayOfNulls<Timeout>(size)
        }
        /**
         * 0 means the parcel holds no file descriptors.
         */
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    class TechnicalError : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#TechnicalError"
        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> TechnicalError()
            }
            override fun newArray(size: Int) = arrayOfNulls<TechnicalError>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    /**
     * NetworkError and the classes below it follow the same one-int layout as Timeout, so a change
     * to the written value must be mirrored in the matching createFromParcel.
     */
    class NetworkError : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#NetworkError"
        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> NetworkError()
            }
            override fun newArray(size: Int) = arrayOfNulls<NetworkError>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    class ActivationNotCompleted : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#ActivationNotCompleted"
        companion object CREATOR : Parcelable.Creator<ActivationNotCompleted> {
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> ActivationNotCompleted()
            }
            override fun newArray(size: Int) = arrayOfNulls<ActivationNotCompleted>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    class LocationFetchFailed : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#LocationFetchFailed"
        companion object CREATOR : Parcelable.Creator<LocationFetchFailed> {
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> LocationFetchFailed()
            }
            override fun newArray(size: Int) = arrayOfNulls<LocationFetchFailed>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    class SellerDataError : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#SellerDataError"
        companion object CREATOR : Parcelable.Creator<SellerDataError> {
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> SellerDataError()
            }
            override fun newArray(size: Int) = arrayOfNulls<SellerDataError>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    class FeatureNotEnabled : PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#FeatureNotEnabled"
        companion object CREATOR : Parcelable.Creator<FeatureNotEnabled> {
            override fun createFromParcel(parcel: Parcel) = when(parcel.readInt()) {
                0 -> null
                else -> FeatureNotEnabled()
            }
            override fun newArray(size: Int) = arrayOfNulls<FeatureNotEnabled>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
    }
    /** @param amount in the currency minor unit, e.g. 10000 € cents, 10000 $ cents, 10000 JPY (no minor currency) */
    class AboveMaximum(val amount: Long): PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#AboveMaximum"
        companion object CREATOR : Parcelable.Creator<AboveMaximum> {
            /**
             * Reads exactly the one long written by writeToParcel; for example, 10000 written
             * comes back as AboveMaximum(10000).
             */
            override fun createFromParcel(parcel: Parcel) = AboveMaximum(parcel.readLong())
            override fun newArray(size: Int) = arrayOfNulls<AboveMaximum>(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(amount)
        }
    }
    /** @param amount in the currency minor unit, e.g. 10000 € cents, 10000 $ cents, 10000 JPY (no minor currency) */
    class BelowMinimum(val amount: Long): PayPalQrcPaymentFailureReason() {
        override fun toString() = super.toString() + "#BelowMinimum"
        companion object CREATOR : Parcelable.Creator<BelowMinimum> {
            override fun createFromParcel(parcel: Parcel) = BelowMinimum(parcel.readLong())
            override fun newArray(size: Int) = arrayOfNulls<BelowMinimum>(size)
        }
        override fun describeContents() = 0
        /**
         * Writes only the amount, with no type tag, so the reader must already know it expects
         * BelowMinimum.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(amount)
        }
    }
}
