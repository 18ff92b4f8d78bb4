package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.payment.R

/**
 * Why a card refund did not go through, with a text for the merchant (device locale).
 */
sealed class RefundFailureReason(val description: String) : Parcelable {

    /**
     * The public constructor translates the text into the device locale. The internal one takes a
     * text already made, as read from a parcel.
     */
    class AlreadyRefunded internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_already_refunded))
    }

    class AmountTooHigh internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_amount_too_high))
    }

    class Failed internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_failed))
    }

    class InsufficientFunds internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_insufficient_funds))
    }

    class NotAuthorized internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_not_authorized))
    }

    class NotRefundable internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_not_refundable))
    }

    class PartialRefundNotSupported internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_partial_not_supported))
    }

    class RefundExpired internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_expired))
    }

    class TechnicalError internal constructor(description: String) : RefundFailureReason(description) {
        constructor(translations: Translations) : this(translations.translate(Translations.LocaleSource.Device, R.string.refund_failure_technical_error))
    }

    /**
     * This prints the class name only, never the translated description.
     */
    override fun toString(): String = javaClass.simpleName

    /**
     * The type tag is the subclass's simple name, and createFromParcel matches on it. Renaming a
     * subclass means renaming its when branch too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(javaClass.simpleName)
        parcel.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RefundFailureReason> {
        /**
         * The description comes back as written and is not translated again in the reading
         * process's locale.
         */
        override fun createFromParcel(parcel: Parcel): RefundFailureReason {
            val type = parcel.readString()
            // A null description reads back as an empty string.
            val description = parcel.readString().orEmpty()
            // An unknown or null tag reads back as Failed, as does "Failed" itself.
            return when (type) {
                "AlreadyRefunded" -> AlreadyRefunded(description)
                "AmountTooHigh" -> AmountTooHigh(description)
                "InsufficientFunds" -> InsufficientFunds(description)
                "NotAuthorized" -> NotAuthorized(description)
                "NotRefundable" -> NotRefundable(description)
                "PartialRefundNotSupported" -> PartialRefundNotSupported(description)
                "RefundExpired" -> RefundExpired(description)
                "TechnicalError" -> TechnicalError(description)
                else -> Failed(description)
            }
        }

        override fun newArray(size: Int): Array<RefundFailureReason?> = arrayOfNulls(size)
    }
}
