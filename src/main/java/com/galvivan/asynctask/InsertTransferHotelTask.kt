/*
 * Adds a hotel booking transfer to a note ticket and reports the outcome through the abstract
 * onSuccess and onError callbacks. launch picks one of two paths. When the device is an active
 * multipos client, it sends the JSON built by getSaveNote over a WebSocketTask and parses the
 * server's reply into a NoteTicket. Otherwise it writes the transfer to the local database,
 * notifies any running multipos server, and starts a background ticket sync.
 */
package com.galvivan.asynctask

import android.app.Activity

import com.evvador.R
import com.evvador.asynctask.multipos.WebSocketTask
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.http._TicketSync
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.galvivan.HotelBooking

/**
 * progressDialog must be non-null whenever the multipos client is active, because launch
 * dereferences it with `!!` on that path.
 */
abstract class InsertTransferHotelTask(var progressDialog: ProgressDialog?, private val unlockNote: Boolean) {
    private var webSocketTask: WebSocketTask? = null


    fun getSaveNote(ticketToEdit: NoteTicket?, booking: HotelBooking): JsonObject {
        val obj = JsonObject()
        try {
            obj.addProperty("action", "add")
            obj.addProperty("type", "t_hotel")
            obj.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName())
            val g = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            val jsonElement: JsonElement = g.toJsonTree(ticketToEdit)
            val objSite: JsonElement = g.toJsonTree(booking)
            obj.add("note", jsonElement.asJsonObject)
            obj.add("booking", objSite.asJsonObject)
            Debug.e(TAG, "asString " + obj.asString)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
        return obj
    }

    fun launch(ctx: Activity, booking: HotelBooking,
               ticketToEdit: NoteTicket?) {
        Debug.d(TAG, "launch() is called")
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            progressDialog!!.setTitle(null)
            progressDialog!!.withIcon(R.drawable.ic_multipos)
            progressDialog!!.show()
            val obj= getSaveNote(ticketToEdit,booking)
            webSocketTask = object : WebSocketTask(obj) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    // The reply is handled on the UI thread because it dismisses the dialog and
                    // the subclass callbacks may touch views.
                    ctx.runOnUiThread {
                        if (!ctx.isDestroyed && progressDialog != null && progressDialog!!.isShowing()) {
                            progressDialog!!.dismiss()
                        }
                        try {

                            val gson = GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                            // The reply must carry a "response" object. A null reply or a missing
                            // key throws, and the catch turns that into onError.
                            val noteTicket = gson.fromJson(
                                jsonObject!!.getAsJsonObject("response").toString(),
                                NoteTicket::class.java
                            )
                            if (noteTicket != null) {
                                Debug.d(
                                    TAG,
                                    jsonObject.getAsJsonObject("response").toString() + ""
                                )
                                onSuccess(noteTicket)
                            } else {
                                onError()
                            }
                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception " + e.message)
                            onError()
                        }
                    }
                }
            }
            // The service may not be bound yet; in that case the task ends in onError.
            val service = MyApplication.getInstance().getMultiposClientservice()
            // Without a bound client service the request is never sent, so the dialog is closed
            // and the error is reported at once.
            if (service != null) {
                service.sendTask(ctx.applicationContext, webSocketTask!!)
            } else {
                progressDialog!!.dismiss()
                onError()
            }
        } else {
            // Local path: a null ticket means the transfer was not written.
            val ticket: NoteTicket? =
                MyApplication.getInstance().getDatabase().sharedNoteHelper.thaisTransfer(ctx,booking,ticketToEdit)

            // Pushes all notes to connected clients only when this device also runs the server
            // service.
            if (MyApplication.getInstance().getMultiposServerService() != null) {
                MyApplication.getInstance().getMultiposServerService().dispatch_all_notes()
            }
            if (ticket != null) {
                // The upload runs on its own thread and is not awaited, so onSuccess fires before
                // the sync has finished.
                object : Thread() {
                    override fun run() {
                        _TicketSync.send(
                            ctx,
                            MyHttpConnection(ctx),
                            null
                        )
                    }
                }.start()
                onSuccess(ticket)

            } else {
                Debug.d(TAG, "ticketToEdit == null")
                onError()
            }
        }
    }


    /**
     * On the client path this is called on the UI thread; on the local path it runs on whichever
     * thread called launch.
     */
    abstract fun onSuccess(ticket: NoteTicket?)
    abstract fun onError()

    companion object {
        private const val TAG = "InsertThaisTask"
    }
}
