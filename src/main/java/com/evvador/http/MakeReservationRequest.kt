package com.evvador.http

import android.content.Context
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.bookings.Booking
import org.json.JSONObject

/**
 * Saves a booking on the back end: a new one (id 0) is created, another is updated.
 */
class MakeReservationRequest(
    private val context: Context,
    private val booking: Booking,
    private val callback: CallbackMakeReservation
) {

    fun launch() {
        Observable.fromCallable({ send() }, { answer: JSONObject ->
            if (answer.optInt("code") > 0)
                callback.onSuccess()
            else
                callback.onError(answer.optInt("code"), MyHttpConnectionError.getErrorAPI(context, answer.optString("message")))
        }, { callback.onError(0, context.getString(R.string.error_internet_ok)) })
    }

    private fun send(): JSONObject? {
        // The booking's toString text is the JSON that is sent. When a client is set, its id is
        // written as id_client, replacing any value already there.
        val params = JSONObject(booking.toString())
        booking.client?.let { params.put("id_client", it.id) }
        val id = params.optLong("id")
        // With an id of 0 or none, the booking is created on /bookings. Otherwise the same POST
        // goes to /bookings/{id} and updates it.
        return MyHttpConnection(context).apiFulleApps(context, "POST", if (id > 0) "/bookings/$id" else "/bookings", params)
    }

    companion object {
        interface CallbackMakeReservation {
            fun onSuccess()
            fun onError(code: Int, message: String)
        }
    }
}
