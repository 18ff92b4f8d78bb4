package com.evvador.http

import android.content.Context
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.OfferAvailability
import org.json.JSONException
import org.json.JSONObject

/**
 * The free slots of a booking service between two dates ("yyyy-MM-dd'T'HH:mm:ssZ"), with the
 * places left in each.
 */
class GetOfferAvailabilityRequest(
    private val context: Context,
    private val callback: CallbackGetOfferAvailability,
    private val idOffer: Int,
    private val dateFrom: String,
    private val dateTo: String
) {

    fun launchRequest() {
        Observable.fromCallable({
            // This is a GET, so id_service, from and to travel in the query string.
            MyHttpConnection(context).apiFulleApps(context, "GET", "/booking_settings/availabilities",
                JSONObject().put("id_service", idOffer).put("from", dateFrom).put("to", dateTo))
        }, { answer: JSONObject ->
            try {
                // One slot missing a field sends the whole answer to onError rather than a partial
                // list.
                val list = answer.getJSONArray("list")
                val slots = ArrayList<OfferAvailability>()
                for (i in 0 until list.length()) {
                    val slot = list.getJSONObject(i)
                    slots.add(OfferAvailability(context, slot.getString("start_date"), slot.getString("end_date"), slot.getInt("available")))
                }
                callback.onSuccess(slots)
            } catch (e: JSONException) {
                callback.onError()
            }
        }, { callback.onError() })
    }

    companion object {
        interface CallbackGetOfferAvailability {
            fun onSuccess(listOfferAvailability: MutableList<OfferAvailability>)
            fun onError()
        }
    }
}
