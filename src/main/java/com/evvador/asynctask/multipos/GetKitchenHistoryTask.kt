/*
 * Loads the kitchen history of one note, either from the multi-POS server over a websocket or from
 * the local database, and delivers it to the abstract onPostExecute on the main thread. execute
 * runs doInBackground through Observable, whose success callback passes the returned list on,
 * while failures are only logged. In client mode doInBackground sends the request and returns an
 * empty list at once, and the response callback later posts the parsed list. As a result,
 * onPostExecute can run first with the empty list and then again with the server's list.
 */
package com.evvador.asynctask.multipos

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.KitchenHistory
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

abstract class GetKitchenHistoryTask(idNote: Long, ctx: Context) {

    protected var idNote: Long = 0
    protected var ctx: Context

    fun execute() {
        Observable.fromCallable({ -> doInBackground() }, { list ->
            onPostExecute(
                list
            )
        }) { throwable ->
            Debug.e(
                "MyDialog",
                "Throwable " + throwable.message
            )
        }
    }

    init {
        this.idNote = idNote
        this.ctx = ctx
    }

    /**
     * Builds the request body with action "get", type "kitchen_history" and the note id; it is
     * open so subclasses can change it.
     */
    open fun getKitchenHistory(id: Long): JsonObject {

        val parameters = JsonObject()
        try {
            parameters.addProperty("action", "get")
            parameters.addProperty("type", "kitchen_history")
            parameters.addProperty("id", id)
        } catch (ignored: Exception) {
        }
        return parameters

    }

    /**
     * Runs on the Observable background coroutine, and the branch depends on whether the multi-POS
     * client is active for ctx.
     */
    protected fun doInBackground(): ArrayList<KitchenHistory> {

        if(MultiPosClientService.isMultiposClientActive(ctx)) {
            Debug.d(TAG, "WebSocketTask")

            val parameters = getKitchenHistory(idNote)

            val webSocketTask = object : WebSocketTask(parameters) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    Debug.d(TAG, "onResponse() is called")
                    var kitchenHistorList: ArrayList<KitchenHistory> = ArrayList()
                    try {
                        Debug.d(TAG, "GsonBuilder start")
                        Debug.d(TAG, "jsonObject = $jsonObject")
                        // A null reply or a missing response or list throws into the catch below,
                        // which leaves the list empty, so onPostExecute still runs, with no
                        // entries.
                        val response = jsonObject!!.getAsJsonObject("response")!!
                        val array = response.getAsJsonArray("list")!!

                        if (array.size() > 0) {
                            kitchenHistorList = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                .create()
                                .fromJson(
                                    jsonObject.getAsJsonObject("response").getAsJsonArray("list")
                                        .toString(),
                                    object : TypeToken<ArrayList<KitchenHistory>>() {}.type
                                )
                        }

                        Debug.d(TAG, "GsonBuilder end = " + kitchenHistorList.size)
                    } catch (e: Exception) {
                        Debug.e(TAG, "Exception " + e.message)
                    }

                    // Posted to the main thread from the websocket callback, as the Observable
                    // path guarantees.
                    val result = kitchenHistorList
                    Handler(Looper.getMainLooper()).post { onPostExecute(result) }
                }
            }

            MyApplication.getInstance()
                .multiposClientservice
                .sendTask(
                    ctx.applicationContext,
                    webSocketTask)

            return ArrayList()
        }
        else {
            // Local mode reads the history straight from the database on the background thread,
            // and its list becomes the Observable result.
            val manager = MyApplication.getInstance().database.kitchenTracingHelper
            val logs:ArrayList<KitchenHistory>  = manager.getByIDNote(idNote, 10)
            return logs
        }
    }

    abstract fun onPostExecute(result: ArrayList<KitchenHistory>)

    companion object {

        var TAG = "GetKitchenHistoryTask"
    }
}
