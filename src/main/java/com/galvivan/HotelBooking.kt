/*
 * Holds one hotel booking, with display fields and two ids that Gson writes under the short keys
 * given by SerializedName, and builds a JSONObject that refers to the booking.
 */
package com.galvivan

import com.evvador.utility.Debug
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.json.JSONException
import org.json.JSONObject

class HotelBooking(
    val idPmsSetting: Long,
    val client: String,
    val roomType: String,
    val rate: String,
    val room: String,
    @Expose
    @SerializedName("a")
    val idBooking: Long,
    @Expose
    @SerializedName("b")
    val idBookingRoom: String,
) {

    var selected: Boolean = false

    /**
     * Puts only the three ids, under long key names unrelated to the Gson keys, and returns null
     * if any put throws JSONException.
     */
    fun toJSON(): JSONObject? {
        val json = JSONObject()
        try {
            json.put("id_booking", idBooking)
            json.put("id_pms_configuration", idPmsSetting)
            json.put("id_booking_room", idBookingRoom)
        } catch (e: JSONException) {
            Debug.e("HotelBooking", "JSONException ${e.message}")
            return null
        }
        return json
    }

}
