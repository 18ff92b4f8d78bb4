/*
 * Carries two invoice flags and lets Android pass them between components through a Parcel, one
 * byte per flag.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class InvoiceSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean
) : InvoiceSettings, Parcelable {
    /**
     * Restores the flags in the order writeToParcel wrote them, and a byte other than 0 reads as
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Matches only InvoiceSettingsImpl instances whose two flags agree, the same fields that
     * hashCode combines.
     */
    override fun equals(other: Any?) = other is InvoiceSettingsImpl &&
        other.isEnabled == isEnabled &&
        other.isCheckoutEnabled == isCheckoutEnabled

    override fun hashCode() = Objects.hash(isEnabled, isCheckoutEnabled)

    /**
     * Emits isEnabled and then isCheckoutEnabled as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<InvoiceSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = InvoiceSettingsImpl(parcel)

        override fun newArray(size: Int) = arrayOfNulls<InvoiceSettingsImpl>(size)
    }
}
