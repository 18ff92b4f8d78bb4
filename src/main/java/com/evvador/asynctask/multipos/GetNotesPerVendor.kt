/*
 * Builds a list of waiting notes per vendor and reports it through the abstract onSuccess or
 * onError callbacks. When the multi-POS client is active, launch sends a websocket request and
 * parses the reply's response.list on the UI thread. Otherwise it builds the list synchronously
 * from local tables on the caller's thread. The websocket path needs ctx to be an Activity,
 * because the reply is passed through runOnUiThread.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.content.Context
import com.evvador.datas.NoteTicket
import com.evvador.datas.Service
import com.evvador.datas.logs.UserLog
import com.evvador.manager.ServiceManager
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

abstract class GetNotesPerVendor(private val ctx: Context) {

    private val TAG = "GetNotesPerVendor"

    fun launch() {

        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val parameters = WebSocketTask.getListNotesPerVendor(ctx)

            val webSocketTask = object : WebSocketTask(parameters) {
                override fun onResponseCallback(jsonObject: JsonObject?) {

                    Debug.d(TAG, "onResponse() is called")

                    //can't be null
                    val activity: Activity = ctx as Activity
                    activity.runOnUiThread {
                        var waitingOrderArrayList = ArrayList<NoteTicket>()


                            try {
                                Debug.d(TAG, "GsonBuilder start")
                                // A missing reply, response or list throws into the catch, which
                                // leaves the list empty, and onSuccess is still called, so in
                                // client mode an empty result reaches onSuccess rather than
                                // onError.
                                if(jsonObject!!.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {
                                    waitingOrderArrayList = GsonBuilder()
                                        .excludeFieldsWithoutExposeAnnotation()
                                        .create()
                                        .fromJson(
                                            jsonObject.getAsJsonObject("response").getAsJsonArray("list").toString(),
                                            object : TypeToken<ArrayList<NoteTicket>>() {}.type
                                        )
                                }

                                Debug.d(TAG, "GsonBuilder end")
                            } catch (e: Exception) {
                                Debug.e(TAG, "Exception ${e.message}")
                            }

                            this@GetNotesPerVendor.onSuccess(waitingOrderArrayList)

                    }
                }
            }

            // With no client service, the request is never sent and onError is reported instead.
            if (MyApplication.getInstance().multiposClientservice != null) {
                Debug.d(TAG, "loadData() is called ")
                MyApplication.getInstance().multiposClientservice.sendTask(ctx, webSocketTask)
            } else {
                this@GetNotesPerVendor.onError()
            }
        } else {
            val waitingOrderList = createListNoteTicketWaitingPerVendor(ctx)
            // Each vendor contributes at least one entry, so this list is empty only when the
            // database returns no vendors.
            if (waitingOrderList.isNotEmpty())
                onSuccess(waitingOrderList)
            else
                onError()
        }
    }

    abstract fun onError()
    abstract fun onSuccess(listWaitingNote: List<NoteTicket>)

    companion object {

        // For each UserLog read from the database, this collects its waiting notes for the current
        // service's date. A vendor with none gets one placeholder NoteTicket carrying only the
        // vendor. For example, vendor A with two notes and vendor B with none give three entries:
        // A's two notes and B's placeholder.
        fun createListNoteTicketWaitingPerVendor(ctx: Context): List<NoteTicket> {
            val vendorList : List<UserLog> = MyApplication.getInstance().database.logHelper.get()

            val currentService: Service = ServiceManager.getInstance().current

            val notesWaitingList : ArrayList<NoteTicket> = ArrayList()
            for (vendor in vendorList) {
                val notesNotEmptyList: ArrayList<NoteTicket> = ArrayList()

                val notesByVendorList: List<NoteTicket> = MyApplication.getInstance().database.sharedNoteHelper.getListIdNoteWaitingPerVendor(vendor.id, currentService.date)
                notesNotEmptyList.addAll(notesByVendorList)

                if (notesNotEmptyList.isEmpty()) {
                    val noteTicket = NoteTicket()
                    noteTicket.log = vendor
                    notesWaitingList.add(noteTicket)

                } else {
                    notesWaitingList.addAll(notesNotEmptyList)
                }
            }
            return notesWaitingList
        }

    }
}
