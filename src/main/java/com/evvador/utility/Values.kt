/*
 * Supplies fixed lists of hour choices: half-hour slots as value and label pairs, and one-hour
 * ranges as plain strings. Each call builds a new ArrayList, so a caller may edit its result
 * without touching any other caller's list.
 */
package com.evvador.utility

import android.content.Context
import com.evvador.R

object Values {
    /**
     * toString returns only display, so anything that renders a slot through toString shows the
     * label rather than value; both fields are mutable.
     */
    class HourSlot(var value : String, var display : String) {
        override fun toString(): String {
            return this.display
        }
    }

    /**
     * Returns 50 entries. Index 0 is a placeholder shown as --. Indices 1 to 48 step by 30 minutes
     * from 00:00 to 23:30: index i is (i-1)*30 minutes, e.g. index 3 is 01:00. Index 49 repeats
     * 00:00, so a search by value finds index 1 first.
     */
    fun getHourSlot30() : ArrayList<HourSlot> {
        val hourArrays = ArrayList<HourSlot>()
        hourArrays.add(HourSlot("","--"))
        hourArrays.add(HourSlot("00:00","00:00"))
        hourArrays.add(HourSlot("00:30","00:30"))
        hourArrays.add(HourSlot("01:00","01:00"))
        hourArrays.add(HourSlot("01:30","01:30"))
        hourArrays.add(HourSlot("02:00","02:00"))
        hourArrays.add(HourSlot("02:30","02:30"))
        hourArrays.add(HourSlot("03:00","03:00"))
        hourArrays.add(HourSlot("03:30","03:30"))
        hourArrays.add(HourSlot("04:00","04:00"))
        hourArrays.add(HourSlot("04:30","04:30"))
        hourArrays.add(HourSlot("05:00","05:00"))
        hourArrays.add(HourSlot("05:30","05:30"))
        hourArrays.add(HourSlot("06:00","06:00"))
        hourArrays.add(HourSlot("06:30","06:30"))
        hourArrays.add(HourSlot("07:00","07:00"))
        hourArrays.add(HourSlot("07:30","07:30"))
        hourArrays.add(HourSlot("08:00","08:00"))
        hourArrays.add(HourSlot("08:30","08:30"))
        hourArrays.add(HourSlot("09:00","09:00"))
        hourArrays.add(HourSlot("09:30","09:30"))
        hourArrays.add(HourSlot("10:00","10:00"))
        hourArrays.add(HourSlot("10:30","10:30"))
        hourArrays.add(HourSlot("11:00","11:00"))
        hourArrays.add(HourSlot("11:30","11:30"))
        hourArrays.add(HourSlot("12:00","12:00"))
        hourArrays.add(HourSlot("12:30","12:30"))
        hourArrays.add(HourSlot("13:00","13:00"))
        hourArrays.add(HourSlot("13:30","13:30"))
        hourArrays.add(HourSlot("14:00","14:00"))
        hourArrays.add(HourSlot("14:30","14:30"))
        hourArrays.add(HourSlot("15:00","15:00"))
        hourArrays.add(HourSlot("15:30","15:30"))
        hourArrays.add(HourSlot("16:00","16:00"))
        hourArrays.add(HourSlot("16:30","16:30"))
        hourArrays.add(HourSlot("17:00","17:00"))
        hourArrays.add(HourSlot("17:30","17:30"))
        hourArrays.add(HourSlot("18:00","18:00"))
        hourArrays.add(HourSlot("18:30","18:30"))
        hourArrays.add(HourSlot("19:00","19:00"))
        hourArrays.add(HourSlot("19:30","19:30"))
        hourArrays.add(HourSlot("20:00","20:00"))
        hourArrays.add(HourSlot("20:30","20:30"))
        hourArrays.add(HourSlot("21:00","21:00"))
        hourArrays.add(HourSlot("21:30","21:30"))
        hourArrays.add(HourSlot("22:00","22:00"))
        hourArrays.add(HourSlot("22:30","22:30"))
        hourArrays.add(HourSlot("23:00","23:00"))
        hourArrays.add(HourSlot("23:30","23:30"))
        hourArrays.add(HourSlot("00:00","00:00"))
        return hourArrays
    }

    /**
     * Returns 25 labels. Index 0 is the localized all_day string, and index h+1 covers hour h to
     * h+1: index 1 is 00h / 01h, and index 24 wraps to 23h / 00h. Only the first entry comes from
     * resources; the hour labels are fixed text.
     */
    fun getHourSlot(ctx: Context) : ArrayList<String> {
        val hourArrays = ArrayList<String>()
        hourArrays.add(ctx.getString(R.string.all_day).toString())
        hourArrays.add("00h / 01h")
        hourArrays.add("01h / 02h")
        hourArrays.add("02h / 03h")
        hourArrays.add("03h / 04h")
        hourArrays.add("04h / 05h")
        hourArrays.add("05h / 06h")
        hourArrays.add("06h / 07h")
        hourArrays.add("07h / 08h")
        hourArrays.add("08h / 09h")
        hourArrays.add("09h / 10h")
        hourArrays.add("10h / 11h")
        hourArrays.add("11h / 12h")
        hourArrays.add("12h / 13h")
        hourArrays.add("13h / 14h")
        hourArrays.add("14h / 15h")
        hourArrays.add("15h / 16h")
        hourArrays.add("16h / 17h")
        hourArrays.add("17h / 18h")
        hourArrays.add("18h / 19h")
        hourArrays.add("19h / 20h")
        hourArrays.add("20h / 21h")
        hourArrays.add("21h / 22h")
        hourArrays.add("22h / 23h")
        hourArrays.add("23h / 00h")
        return hourArrays
    }
}
