/*
 * Exposes a string-to-string map as QrcReferences by delegating every Map call to the wrapped
 * data. It writes the map to a Parcel as a count followed by alternating key and value strings.
 * createFromParcel reads the count, then that many pairs, into a new map.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcReferencesImpl(
    private val data: Map<String, String> = mapOf()
) : QrcReferences(), Map<String, String> by data {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(data.size)

        for ((key, value) in data) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object CREATOR : Parcelable.Creator<QrcReferencesImpl> {
        override fun createFromParcel(parcel: Parcel): QrcReferencesImpl {
            val size = parcel.readInt()
            val map = mutableMapOf<String, String>()

            repeat(size) {
                // Keys and values are asserted non-null with !!, so a null string read here throws
                // NullPointerException.
                map[parcel.readString()!!] = parcel.readString()!!
            }

            return QrcReferencesImpl(map)
        }

        override fun newArray(size: Int): Array<QrcReferencesImpl?> {
            return arrayOfNulls(size)
        }
    }
}
