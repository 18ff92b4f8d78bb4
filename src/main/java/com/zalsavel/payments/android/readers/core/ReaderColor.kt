/*
 * Lists reader colours, each with a fixed integer code used both for plain serialization and for
 * Parcel transport.
 */
package com.zalsavel.payments.android.readers.core

import android.os.Parcel
import android.os.Parcelable

enum class ReaderColor(private val color: Int) : Parcelable {
    Unknown(0),
    White(1),
    Black(2),
    Ocean(3)
    ;

    /**
     * Returns the stored code, not the ordinal, so reordering the constants keeps stored values
     * valid.
     */
    fun serialize(): Int = color

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReaderColor> {
        /**
         * Looks up by code. An unknown code throws RuntimeException, and so does createFromParcel,
         * which goes through here.
         */
        @JvmStatic
        fun deserialize(color: Int): ReaderColor {
            return values().find { it.color == color } ?: throw RuntimeException("Unknown ordinal $color")
        }
        override fun createFromParcel(inParcel: Parcel): ReaderColor {
            return deserialize(inParcel.readInt())
        }

        override fun newArray(size: Int): Array<ReaderColor?> {
            return arrayOfNulls(size)
        }
    }

}
