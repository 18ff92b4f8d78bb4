/*
 * Writes and reads nullable Boolean, Double and Long on a Parcel, encoding null as the type's
 * MIN_VALUE; reads must follow the write order.
 */
package com.zalsavel.android.qrc.util

import android.os.Parcel

fun Parcel.readOptBoolean(): Boolean? =
    readInt().takeUnless { it == Int.MIN_VALUE }?.let { it == 1 }

fun Parcel.readOptDouble(): Double? =
    readDouble().takeUnless { it == Double.MIN_VALUE }

fun Parcel.readOptLong(): Long? =
    readLong().takeUnless { it == Long.MIN_VALUE }

fun Parcel.writeOptBoolean(optBoolean: Boolean?) {
    writeInt(when (optBoolean) {
        null -> Int.MIN_VALUE
        true -> 1
        false -> 0
    })
}

fun Parcel.writeOptDouble(optDouble: Double?) {
    writeDouble(optDouble ?: Double.MIN_VALUE)
}

fun Parcel.writeOptLong(optLong: Long?) {
    writeLong(optLong ?: Long.MIN_VALUE)
}
