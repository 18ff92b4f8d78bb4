/*
 * Stores the three flags with value equality and writes each one as a single byte in a Parcel.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class AlipayQrcSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
    override val isActivated: Boolean
) : AlipayQrcSettings {

    /**
     * Accepts any AlipayQrcSettings, so equality depends on the three interface values and not on
     * the class.
     */
    override fun equals(other: Any?): Boolean = if (other is AlipayQrcSettings) {
        other.isEnabled == isEnabled &&
            other.isCheckoutEnabled == isCheckoutEnabled &&
            other.isActivated == isActivated
    } else false

    override fun hashCode(): Int {
        return Objects.hash(isEnabled, isCheckoutEnabled, isActivated)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are stored as byte 1 or 0; the order enabled, checkout, activated must match
        // the Parcel constructor.
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
        parcel.writeByte(if (isActivated) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    internal companion object CREATOR : Parcelable.Creator<AlipayQrcSettingsImpl> {
        override fun createFromParcel(parcel: Parcel): AlipayQrcSettingsImpl {
            return AlipayQrcSettingsImpl(parcel)
        }

        override fun newArray(size: Int): Array<AlipayQrcSettingsImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Any nonzero byte reads back as true. For example, bytes 1, 0, 1 give enabled, checkout
     * disabled, activated.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )
}
