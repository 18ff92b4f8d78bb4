/*
 * Wraps a string-to-string map so it can be read as a Map and passed through a Parcel.
 * writeToParcel writes the entry count, then each key and value in turn, and CREATOR reads them
 * back in that same order.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("UNCHECKED_CAST")
class QrcReferencesInternal(
        private val data: Map<String, String> = emptyMap()
) : BaseQrcReferences, Map<String, String> by data {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val data = this.data
        dest.writeInt(data.size)
        for ((key, value) in data.entries) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcReferencesInternal> {
            override fun createFromParcel(source: Parcel): QrcReferencesInternal {
                // Reads exactly as many pairs as the count written first; for example, a size of 2
                // consumes four strings: key1, value1, key2, value2.
                val size = source.readInt()
                val data = mutableMapOf<String?, String?>()

                repeat(size) {
                    val key = source.readString()
                    val value = source.readString()
                    data[key] = value
                }

                return QrcReferencesInternal(data as Map<String, String>)
            }

            override fun newArray(size: Int): Array<QrcReferencesInternal?> = arrayOfNulls(size)
        }
    }
}
