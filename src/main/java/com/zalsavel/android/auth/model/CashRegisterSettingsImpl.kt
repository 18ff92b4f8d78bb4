/*
 * Holds the Tss opt-in or opt-out choice and parcels it by its enum constant name.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class CashRegisterSettingsImpl(
    override val tss: TssOptInOut
) : CashRegisterSettings {

    /**
     * Equality depends on tss alone and accepts any CashRegisterSettings.
     */
    override fun equals(other: Any?): Boolean = other is CashRegisterSettings && other.tss == tss

    override fun hashCode(): Int {
        return Objects.hash(tss)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tss.name)
    }

    override fun describeContents() = 0

    // Unknown names fall back to "no decision"
    constructor(parcel: Parcel) : this(
        parcel.readString().let { name ->
            TssOptInOut.values().firstOrNull { it.name == name } ?: TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION
        }
    )

    /**
     * Android rebuilds instances through this object. The Parcel constructor maps a null name,
     * like an unknown one, to NO_TSS_OPT_IN_OUT_DECISION.
     */
    internal companion object CREATOR : Parcelable.Creator<CashRegisterSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = CashRegisterSettingsImpl(parcel)

        override fun newArray(size: Int): Array<CashRegisterSettingsImpl?> = arrayOfNulls(size)
    }
}
