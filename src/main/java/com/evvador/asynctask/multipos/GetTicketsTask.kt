/*
 * Fetches a filtered list of tickets, from the multipos server when the client is active or from
 * the local noteHelper otherwise. The companion getTickets serializes the filter into the request,
 * and launch sends it through the client service. The reply is parsed on the callback's own
 * thread, and only the onSuccess or onError call is posted to the UI thread. In local mode the
 * callbacks run on the caller's thread.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import com.evvador.datas.GetTicketsFilter
import com.evvador.datas.NoteTicket
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

abstract class GetTicketsTask {
    abstract fun onSuccess(tickets: ArrayList<NoteTicket>)
    abstract fun onError()

    companion object {
        private const val TAG = "GetTicketsTask"
        fun getTickets(getTicketsFilter: GetTicketsFilter): JsonObject {
            var data = JsonObject();

            try {
                data.addProperty("action", "get");
                data.addProperty("type", "tickets");
                data.addProperty("n_log", MyApplication.getInstance().userLogManager.getLoggedOperatorName())
                // Only the GetTicketsFilter fields marked with Expose are sent. If the tree is not
                // a JSON object, asJsonObject throws, and the request goes out without a "filters"
                // field.
                data.add("filters", GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        .toJsonTree(getTicketsFilter).asJsonObject);
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}");
            }
            return data;
        }
    }


    fun launch(ctx: Activity, getTicketsFilter: GetTicketsFilter) {
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val finalTask: JsonObject = getTickets(getTicketsFilter)
            val task: WebSocketTask = object : WebSocketTask(finalTask) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    try {
                        Debug.d(TAG, "jsonObject $jsonObject");
                        var noteTicketsFiltered = ArrayList<NoteTicket>();
                        // Unlike GetNotesTask, a null reply or malformed list ends in onError
                        // rather than an empty success; an empty array still yields onSuccess with
                        // zero tickets.
                        if (jsonObject!!.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {
                            noteTicketsFiltered = GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation().create()
                                    .fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list").toString(),
                                            object : TypeToken<ArrayList<NoteTicket?>?>() {}.type);
                        }
                        ctx.runOnUiThread {
                            onSuccess(noteTicketsFiltered)
                        }
                    } catch (e: java.lang.Exception) {
                        Debug.e(TAG, "Exception ${e.message}");
                        ctx.runOnUiThread {
                            onError();
                        }
                    }
                }
            }
            MyApplication.getInstance().multiposClientservice.sendTask(ctx.applicationContext, task)
        } else { // MODE LOCAL
            val tickets = MyApplication.getInstance().database.noteHelper.getAll(getTicketsFilter);
            // A null result from getAll means failure, while an empty list is still passed to
            // onSuccess.
            if (tickets != null) {
                onSuccess(tickets)
            } else {
                onError()
            }
        }
    }
}
