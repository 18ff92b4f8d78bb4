/*
 * A named offer with per-day activation flags and start and end time strings.
 */
package com.evvador.datas

data class Offer(val id: Int, val name: String, val dayOfWeek: Array<Boolean>, val startTime: String, val endTime: String) {
    fun isActivateForDay(day: Int): Boolean {
        // Throws if day falls outside the flag array's bounds.
        return dayOfWeek[day]
    }
    override fun toString(): String {
        return name
    }
}
