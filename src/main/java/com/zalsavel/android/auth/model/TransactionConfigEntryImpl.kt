/*
 * Carries an optional minimum and maximum transaction amount and an optional regex string,
 * compared by value and written to a Parcel in that order, which the Parcel constructor must
 * follow.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class TransactionConfigEntryImpl(
        override val minTransactionAmount: Long?,
        override val maxTransactionAmount: Long?,
        override val cardHolderEntryPanRegex:String?) : TransactionConfigEntry, Parcelable {

    /**
     * readValue is used instead of readLong because it reads a type tag and can return null; the
     * safe cast turns anything that is not a Long into null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each amount, so a null amount survives the trip, which writeLong could
        // not encode.
        parcel.writeValue(minTransactionAmount)
        parcel.writeValue(maxTransactionAmount)
        parcel.writeString(cardHolderEntryPanRegex)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean =
            other is TransactionConfigEntryImpl &&
                    other.minTransactionAmount == minTransactionAmount &&
                    other.maxTransactionAmount == maxTransactionAmount &&
                    other.cardHolderEntryPanRegex == cardHolderEntryPanRegex

    override fun hashCode(): Int =
            Objects.hash(minTransactionAmount, maxTransactionAmount, cardHolderEntryPanRegex)

    companion object CREATOR : Parcelable.Creator<TransactionConfigEntryImpl> {
        override fun createFromParcel(parcel: Parcel) = TransactionConfigEntryImpl(parcel)

        override fun newArray(size: Int): Array<TransactionConfigEntryImpl?> {
            return arrayOfNulls(size)
        }
    }
}
