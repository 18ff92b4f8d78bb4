package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import java.util.Currency
import java.util.Date

/**
 * A card payment found by its reference, as a refund needs it; isRefundable tells whether the back
 * end still accepts a refund of it.
 */
class CardPaymentPayload internal constructor(
    val referenceId: String,
    amountInLowestDenomination: Long,
    val cardPaymentUUID: String,
    val isOfflineSale: Boolean,
    val currency: Currency,
    val date: Date?,
    val cardType: String?,
    val referenceNum: String?,
    panLastDigits: String?,
    val cardPaymentEntryMode: String?,
    val applicationName: String?,
    val isRefundable: Boolean = false
) : Parcelable {

    /**
     * The amount is in the lowest denomination; for example, 12.50 in a two-decimal currency is
     * 1250.
     */
    val amount: Long = amountInLowestDenomination
    val cardLastDigits: String? = panLastDigits

    /**
     * A copy in which only isRefundable changes.
     */
    internal fun refundable(isRefundable: Boolean) = CardPaymentPayload(
        referenceId, amount, cardPaymentUUID, isOfflineSale, currency, date, cardType, referenceNum,
        cardLastDigits, cardPaymentEntryMode, applicationName, isRefundable
    )

    override fun toString(): String = "CardPaymentPayload($cardPaymentUUID)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(referenceId)
        parcel.writeLong(amount)
        parcel.writeString(cardPaymentUUID)
        parcel.writeByte(if (isOfflineSale) 1 else 0)
        // Currency.getInstance on read throws for a code it does not know.
        parcel.writeString(currency.currencyCode)
        // A null date is written as -1. Any negative time reads back as null, so dates before the
        // epoch are lost.
        parcel.writeLong(date?.time ?: -1L)
        parcel.writeString(cardType)
        parcel.writeString(referenceNum)
        parcel.writeString(cardLastDigits)
        parcel.writeString(cardPaymentEntryMode)
        parcel.writeString(applicationName)
        parcel.writeByte(if (isRefundable) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CardPaymentPayload> {
        /**
         * Arguments are positional and must follow the write order exactly.
         */
        override fun createFromParcel(parcel: Parcel) = CardPaymentPayload(
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            Currency.getInstance(parcel.readString()),
            parcel.readLong().takeIf { it >= 0 }?.let { Date(it) },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()
        )

        override fun newArray(size: Int): Array<CardPaymentPayload?> = arrayOfNulls(size)
    }
}
