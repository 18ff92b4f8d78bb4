package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class PayPalQrcSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
) : PayPalQrcSettings {

    override fun equals(other: Any?): Boolean =
        other is PayPalQrcSettingsImpl && other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled

    override fun hashCode(): Int = Objects.hash(isEnabled, isCheckoutEnabled)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte())

    companion object CREATOR : Parcelable.Creator<PayPalQrcSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = PayPalQrcSettingsImpl(parcel)

        override fun newArray(size: Int): Array<PayPalQrcSettingsImpl?> = arrayOfNulls(size)
    }
}
