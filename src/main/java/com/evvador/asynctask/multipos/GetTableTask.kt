/*
 * Looks up the note ticket open on a table, identified by sale method, location numbers and note
 * id, either from the multipos server or from the local shared-note database. In remote mode a
 * progress dialog is shown while the request built by getNote is pending and is dismissed on the
 * UI thread when the reply arrives. A ticket parsed from the reply goes to onSuccess, a reply that
 * cannot be read as a ticket goes to onNotFound, and a null reply goes to onError. In local mode a
 * missing ticket also leads to onNotFound.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.ProgressDialog
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The dialog given to the constructor is replaced with a new one on each remote launch, and that
 * new one is what the callback dismisses.
 */
abstract class GetTableTask(private var progressDialog: ProgressDialog) {
    abstract fun onSuccess(noteTicket: NoteTicket)
    abstract fun onNotFound()
    abstract fun onError()

    /**
     * For idNote 5, idSaleMethod 2 and locations [12], the result is
     * {"action":"get","type":"table","n_log":<operator
     * name>,"locations":[12],"id_sale_method":2,"id_note":5}.
     */
    fun getNote(idNote: Long, idSaleMethod: Long, locations: ArrayList<Int>): JsonObject {
        val data = JsonObject()
        val arraySaleLocation = JsonArray()
        try {
            data.addProperty("action", "get")
            data.addProperty("type", "table")
            data.addProperty("n_log", MyApplication.getInstance().userLogManager.getLoggedOperatorName())
            for (saleMethod in locations) {
                arraySaleLocation.add(saleMethod)
            }
            data.add("locations", arraySaleLocation)
            data.addProperty("id_sale_method", idSaleMethod)
            data.addProperty("id_note", idNote)
        } catch (e: Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
        return data
    }

    /**
     * Convenience overload that wraps the single nLocation in a one-element list and delegates to
     * the list version.
     */
    fun launch(ctx: Activity, idNote: Long, idSaleMethod: Long, nLocation: Int) {
        var locations = ArrayList<Int>()
        locations.add(nLocation)
        launch(ctx, idNote, idSaleMethod, locations)
    }

    fun launch(ctx: Activity, idNote: Long, idSaleMethod: Long, locations: ArrayList<Int>) {
        if (MultiPosClientService.isMultiposClientActive(ctx as Context?)) {
            // Created before sending, so it is visible until the callback dismisses it.
            progressDialog = ProgressDialog(ctx as Context?, null)

            progressDialog.withIcon(R.drawable.ic_multipos)
            progressDialog.show()
            val finalTask = getNote(idNote, idSaleMethod, locations)
            val task: WebSocketTask = object : WebSocketTask(finalTask) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    ctx.runOnUiThread {
                        // Dismissed before any branch, so the dialog closes whichever callback
                        // follows.
                        progressDialog.dismiss()
                        if (jsonObject == null) {
                            Debug.e(TAG, "jsonObject == null");
                            onError()
                            return@runOnUiThread
                        }
                        Debug.e(TAG, "onResponse $jsonObject");
                        try {
                            val noteTicket = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                                jsonObject.getAsJsonObject("response").toString(),
                                NoteTicket::class.java)
                            // Throws when the response holds no ticket, which leads to onNotFound()
                            val idLocalNote = noteTicket.idNote
                            onSuccess(noteTicket)
                        } catch (e: java.lang.Exception) {
                            Debug.e(TAG, "Exception ${e.message}");
                            onNotFound();
                        }
                    }
                }
            }
            MyApplication.getInstance().multiposClientservice.sendTask(ctx.applicationContext, task)
        } else {
            /**
             * MODE LOCAL
             */
            val idlocalNote = MyApplication.getInstance().database.sharedNoteHelper.issetTable(idSaleMethod, locations, idNote);
            val noteticket = MyApplication.getInstance().database.sharedNoteHelper.get(idlocalNote);
            if (noteticket != null) {
                onSuccess(noteticket)
            } else {
                onNotFound()
            }
        }
    }

    companion object {
        private const val TAG = "GetTableTask"
    }
}
