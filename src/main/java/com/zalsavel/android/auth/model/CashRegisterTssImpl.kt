/*
 * Holds a TssVersion with value equality and parcels it as the enum constant's name.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class CashRegisterTssImpl(
    override val version: TssVersion
) : CashRegisterTss {

    /**
     * Accepts any CashRegisterTss that has the same version.
     */
    override fun equals(other: Any?): Boolean = other is CashRegisterTss && other.version == version

    override fun hashCode(): Int {
        return Objects.hash(version)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version.name)
    }

    override fun describeContents() = 0

    /**
     * There is no fallback here: first throws NoSuchElementException when the name is null or
     * matches no TssVersion constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().let { name -> TssVersion.values().first { it.name == name } }
    )

    internal companion object CREATOR : Parcelable.Creator<CashRegisterTssImpl> {
        override fun createFromParcel(parcel: Parcel) = CashRegisterTssImpl(parcel)

        override fun newArray(size: Int): Array<CashRegisterTssImpl?> = arrayOfNulls(size)
    }
}
