/*
 * Formats bytes as two uppercase hex digits each, for example -1 gives "FF" and 10 gives "0A".
 */
@file:JvmName("BuffersKt")

package com.zalsavel.payments.android.core

import java.util.Locale

fun ByteArray.toHexString(offset: Int = 0, length: Int = size): String = drop(offset).take(length).joinToString("") { b -> (b.toInt() and 0xFF).toString(16).padStart(2, '0') }.uppercase(Locale.ROOT)
