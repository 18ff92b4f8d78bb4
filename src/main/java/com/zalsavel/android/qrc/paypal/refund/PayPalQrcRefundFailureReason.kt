/*
 * Defines the closed set of PayPal refund failure reasons as Parcelable subclasses, so a reason
 * can be written into an Android Parcel such as an Intent extra. Each subclass only passes a fixed
 * label to the base constructor, and toString uses that label.
 */
package com.zalsavel.android.qrc.paypal.refund

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The label feeds only toString. The subclasses are plain classes with no equals override, so two
 * NotFound() instances are not ==; callers should check the reason with `is`.
 */
sealed class PayPalQrcRefundFailureReason(private val toString: String) : Parcelable {

    @Parcelize
    class Cancelled : PayPalQrcRefundFailureReason("Cancelled")
    @Parcelize
    class NotAuthenticated : PayPalQrcRefundFailureReason("NotAuthenticated")
    @Parcelize
    class NotAuthorized : PayPalQrcRefundFailureReason("NotAuthorized")
    @Parcelize
    class AlreadyRefunded : PayPalQrcRefundFailureReason("AlreadyRefunded")
    @Parcelize
    class NotFound : PayPalQrcRefundFailureReason("NotFound")
    @Parcelize
    class AmountTooHigh : PayPalQrcRefundFailureReason("AmountTooHigh")
    @Parcelize
    class PartialRefundNotSupported : PayPalQrcRefundFailureReason("PartialRefundNotSupported")
    @Parcelize
    class InsufficientFunds : PayPalQrcRefundFailureReason("InsufficientFunds")
    @Parcelize
    class RefundExpired : PayPalQrcRefundFailureReason("RefundExpired")
    @Parcelize
    class TechnicalError : PayPalQrcRefundFailureReason("TechnicalError")
    @Parcelize
    class NetworkError : PayPalQrcRefundFailureReason("NetworkError")
    @Parcelize
    class Failed : PayPalQrcRefundFailureReason("Failed")

    /**
     * Example: NotFound() prints as PayPalQrcRefundFailureReason#NotFound.
     */
    override fun toString() =
            "PayPalQrcRefundFailureReason#$toString"
}
