package com.evvador.http

import android.content.Context
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.Offer
import org.json.JSONException
import org.json.JSONObject

/**
 * The booking services (offers) that are not archived: their days of the week (Monday first) and
 * hours.
 */
class GetOffersRequest(private val context: Context, private val callback: CallbackGetOffers) {

    fun launchRequest() {
        Observable.fromCallable({
            // archive 0 asks only for the services that are not archived.
            MyHttpConnection(context).apiFulleApps(context, "GET", "/booking_settings/services", JSONObject().put("archive", 0))
        }, { answer: JSONObject ->
            try {
                val list = answer.getJSONArray("list")
                val offers = ArrayList<Offer>()
                for (i in 0 until list.length()) {
                    val service = list.getJSONObject(i)
                    val days = service.getJSONArray("days")
                    offers.add(Offer(service.getInt("id"), service.getString("name"),
                        Array(7) { days.optInt(it) == 1 }, service.getString("start_time"), service.getString("end_time")))
                }
                callback.onSuccess(offers)
            } catch (e: JSONException) {
                callback.onError()
            }
        }, { callback.onError() })
    }

    companion object {
        interface CallbackGetOffers {
            fun onSuccess(listService: MutableList<Offer>)
            fun onError()
        }
    }
}
