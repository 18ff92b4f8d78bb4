/*
 * Holds everything needed for one refund: a generated id, an amount, the card payment being
 * refunded and a transaction reference. The Builder fills in a default amount and checks that a
 * reference is present. The Parcelable support writes and reads the fields in one fixed order, so
 * the two sides must change together.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

class RefundInfo(
    val id: UUID,
    val amount: Long,
    val cardPayment: CardPaymentPayload,
    val reference: TransactionReference
) : Parcelable {
    /**
     * The amount defaults to the whole card payment amount; the reference has no default.
     */
    class Builder(private val cardPayment: CardPaymentPayload) {

        private var amount: Long? = null
        fun amount(value: Long): Builder {
            amount = value
            return this
        }

        private var reference: TransactionReference? = null
        fun reference(value: TransactionReference): Builder {
            reference = value
            return this
        }

        /**
         * Every call produces a new random UUID, so building twice from one builder gives two
         * refunds with different ids.
         */
        fun build(): RefundInfo {
            val finalAmount = amount ?: cardPayment.amount
            val finalReference = reference ?: throw IllegalArgumentException("Transaction reference must be specified")
            return RefundInfo(UUID.randomUUID(), finalAmount, cardPayment, finalReference)
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them: id string, amount, card payment,
     * reference. A missing id, payment or reference throws "Broken parcel".
     */
    constructor(parcel: Parcel) : this(
        UUID.fromString(parcel.readString() ?: throw IllegalArgumentException("Broken parcel")),
        parcel.readLong(),
        parcel.readParcelable(CardPaymentPayload::class.java.classLoader) ?: throw IllegalArgumentException("Broken parcel"),
        parcel.readParcelable(TransactionReference::class.java.classLoader) ?: throw IllegalArgumentException("Broken parcel")
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id.toString())
        parcel.writeLong(amount)
        parcel.writeParcelable(cardPayment, flags)
        parcel.writeParcelable(reference, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RefundInfo> {
        /**
         * A null parcel gives null instead of throwing.
         */
        override fun createFromParcel(parcel: Parcel?): RefundInfo? {
            if (parcel == null) {
                return null
            }
            return RefundInfo(parcel)
        }

        override fun newArray(size: Int): Array<RefundInfo?> {
            return arrayOfNulls(size)
        }
    }
}
