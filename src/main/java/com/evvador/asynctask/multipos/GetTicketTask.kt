/*
 * Fetches one ticket by id, from the multipos server when the client is active or from the local
 * noteHelper otherwise. The request body comes from the companion getTicket, so it can be built
 * without an instance. The remote reply's "response" object is parsed with an Expose-only Gson on
 * the UI thread. A null reply, a null parse result or any exception calls onError, and a local
 * miss does the same.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.datas.NoteTicket
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

abstract class GetTicketTask {
    abstract fun onSuccess(noteTicket: NoteTicket)
    abstract fun onError()

    companion object {
        private const val TAG = "GetTicketTask"
        // For id 42 the result is {"action":"get","type":"ticket","n_log":<operator
        // name>,"id":42}.
        fun getTicket(id: Long): JsonObject {
            var data = JsonObject();

            try {
                data.addProperty("action", "get");
                data.addProperty("type", "ticket");
                data.addProperty("n_log", MyApplication.getInstance().userLogManager.getLoggedOperatorName())
                data.addProperty("id", id);
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}");
            }
            return data;
        }
    }


    fun launch(ctx: Activity, id: Long) {
        if (MultiPosClientService.isMultiposClientActive(ctx as Context?)) {
            val finalTask: JsonObject = getTicket(id);
            val task: WebSocketTask = object : WebSocketTask(finalTask) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    ctx.runOnUiThread {
                        try {
                            // A null reply throws at the !!; the catch below turns that into
                            // onError.
                            val noteTicket = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                .create().fromJson(
                                    jsonObject!!.getAsJsonObject("response").toString(), NoteTicket::class.java)
                            if (noteTicket != null) {
                                onSuccess(noteTicket)
                            } else {
                                onError()
                            }
                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception ${e.message}");
                            onError();
                        }
                    }
                }
            }
            MyApplication.getInstance().multiposClientservice.sendTask(ctx.applicationContext, task)

        } else {
            // MODE LOCAL
            val noteticket = MyApplication.getInstance().database.noteHelper.get(id)
            if (noteticket != null) {
                onSuccess(noteticket)
            } else {
                onError()
            }
        }
    }
}
