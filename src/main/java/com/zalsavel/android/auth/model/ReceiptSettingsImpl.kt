/*
 * Holds three boolean receipt options and moves them through an Android Parcel, each flag packed
 * as one byte. The Parcel constructor reads the bytes back in the same order writeToParcel writes
 * them (disclaimer, email, phone), so the two must change together. Equality and hashing use all
 * three flags.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class ReceiptSettingsImpl(
    override val showLegalDisclaimer: Boolean,
    override val isEmailSuggestionsDisabled: Boolean,
    override val isPhoneSuggestionsDisabled: Boolean,
) : ReceiptSettings, Parcelable {

    /**
     * Only a zero byte reads as false, so any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun equals(other: Any?): Boolean =
        other is ReceiptSettingsImpl &&
                other.showLegalDisclaimer == showLegalDisclaimer &&
                other.isEmailSuggestionsDisabled == isEmailSuggestionsDisabled &&
                other.isPhoneSuggestionsDisabled == isPhoneSuggestionsDisabled

    override fun hashCode(): Int =
        Objects.hash(showLegalDisclaimer, isEmailSuggestionsDisabled, isPhoneSuggestionsDisabled)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (showLegalDisclaimer) 1 else 0)
        parcel.writeByte(if (isEmailSuggestionsDisabled) 1 else 0)
        parcel.writeByte(if (isPhoneSuggestionsDisabled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks for a static field named CREATOR when it rebuilds the object from a Parcel, so
     * this name must stay.
     */
    companion object CREATOR : Parcelable.Creator<ReceiptSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = ReceiptSettingsImpl(parcel)

        override fun newArray(size: Int): Array<ReceiptSettingsImpl?> = arrayOfNulls(size)
    }
}
