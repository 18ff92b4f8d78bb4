/*
 * Holds an availability window as two timestamp strings plus a remaining slot count, and renders
 * it for display as an hour range followed by the count and a localized suffix.
 */
package com.evvador.datas

import android.content.Context
import com.evvador.R
import java.text.SimpleDateFormat
import java.util.Locale

data class OfferAvailability(private val context: Context, private val startDate: String, private val endDate: String, val availableSlots: Int) {
    fun getStartDate(): String {
        return startDate
    }

    fun getEndDate(): String {
        return endDate
    }

    override fun toString(): String {
        // Both strings must match this pattern with a numeric zone such as +0100, otherwise parse
        // throws ParseException.
        val dateStart = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(startDate)
        val dateEnd = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(endDate)
        // Formats in the device time zone, so 09:00+0000 shows as 10:00 on a device at UTC+1.
        val start = SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateStart!!)
        val end = SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateEnd!!)

        return "$start - $end / $availableSlots " + context.getString(R.string.quantity_staying)
    }
}
