/*
 * Packs a calendar's time or date fields into one decimal number as a NumericSequence, e.g.
 * 14:05:09 gives 140509; MONTH is zero-based, so one is added.
 */
@file:JvmName("CalendarKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.NumericSequence
import java.util.Calendar

fun Calendar.getHHMMSS(): NumericSequence {
    return NumericSequence.of(get(Calendar.HOUR_OF_DAY) * 10000L + get(Calendar.MINUTE) * 100 + get(Calendar.SECOND))
}

fun Calendar.getYYMMDD(): NumericSequence {
    return NumericSequence.of((get(Calendar.YEAR) % 100) * 10000L + (get(Calendar.MONTH) + 1) * 100 + get(Calendar.DAY_OF_MONTH))
}
