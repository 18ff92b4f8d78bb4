/*
 * Represents a named time slot whose start and end hours are kept as raw strings. toJSON sends
 * them under the start_hour and end_hour keys. The two text getters reformat either hour for
 * display: they put a fixed date in front of it, parse the result with DateFormatter.DATETIME and
 * format it again with HOUR_SHORT.
 */
package com.evvador.datas.webshop

import com.evvador.tools.DateFormatter

import java.text.ParseException

import org.json.JSONException
import org.json.JSONObject

class TimeSlot(
        val id : Long,
        var name : String,
        var hourBegin : String,
        var hourEnd : String

) {

        fun toJSON() : JSONObject? {
                var item : JSONObject

                try {
                        item = JSONObject()
                        with(item) {
                                put("id", id)
                                put("name", name)
                                put("start_hour", hourBegin)
                                put("end_hour", hourEnd)
                                put("callback", 1)
                        }
                }catch (e : JSONException) {
                        // The partly filled object is dropped, so callers receive null and must
                        // check for it.
                        return null
                }

                return item

        }

        fun getHourBeginText() : String {

                var date : String

                try {
                        // An hour on its own does not match the DATETIME pattern, so a fixed date
                        // is added in front of it; the date is the same on every call and only the
                        // hour string changes.
                        var currentDate = DateFormatter.parse(DateFormatter.DATETIME, "2017-01-01 $hourBegin")
                        date = DateFormatter.format(DateFormatter.HOUR_SHORT, currentDate)
                } catch (e : ParseException) {
                        // An hour string that cannot be parsed is shown as "00:00" and the
                        // ParseException does not reach the caller.
                        date = "00:00"
                }

                return date
        }

        fun getHourEndText() : String {

                var date : String

                try {
                        // Same steps as getHourBeginText, applied to hourEnd.
                        var currentDate = DateFormatter.parse(DateFormatter.DATETIME, "2017-01-01 $hourEnd")
                        date = DateFormatter.format(DateFormatter.HOUR_SHORT, currentDate)
                } catch (e : ParseException) {
                        // Same "00:00" fallback as the start hour.
                        date = "00:00"
                }

                return date
        }

        override fun toString(): String {
                return name
        }

}
