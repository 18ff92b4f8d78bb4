/*
 * Fetches a waiting note by id from the API, merges the returned payments into the locally stored
 * shared note, and stores the note as payable or closed depending on its remaining change. A
 * closed note also gets a ticket row, whose id is linked back to the shared note. After a local
 * save, the multipos server is notified, either through its service or through a broadcast. The
 * caller's runnable runs once the success path finishes, but not on a null result, a JSON error or
 * an API error.
 */
package com.valrerel

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.payment.Movement
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SundayManager(private val context: Context) {

    /**
     * Starts the request for the waiting note with this id. The callback only calls runnable after
     * a parsed response, including one whose list is empty or whose note is skipped.
     */
    fun handleSundayPayments(id: Long, runnable: Runnable) {
        Debug.d(TAG, "hasSharedNoteOption = true")
        object : ApiFulleAppsAsyncTask(context) {
            override fun onSuccess(result: JSONObject?) {
                if (result == null)
                    return

                try {
                    // Only the first entry of list is used; any further entries are ignored.
                    if (result.getJSONArray("list").length() > 0) {
                        val rNoteReference: String = result.getJSONArray("list").getJSONObject(0).getString("r_note")
                        val rNote: NoteTicket? = MyApplication.getInstance().getDatabase().sharedNoteHelper.getRNote(rNoteReference)
                        // Notes not found locally, or whose level is already CLOSED or higher, are
                        // left untouched but the runnable still runs.
                        if (rNote != null && rNote.level < NoteTicket.CLOSED) {
                            Debug.d(TAG, "getRNote = "+rNote.totalTTC)
                            val jsonPayments: JSONArray = result.getJSONArray("list").getJSONObject(0).getJSONArray("location_payments")
                            Debug.d(TAG, "jsonPayments = $jsonPayments")
                            for (i in 0 until jsonPayments.length()) {
                                // Each returned payment is merged through addIfNotExists rather
                                // than replacing the note's payment list.
                                rNote.payments.addIfNotExists(Movement(jsonPayments.getJSONObject(i)))
                            }
                            val differenceBetweenListAndAmount = rNote.change
                            Debug.d(TAG, "differenceBetweenListAndAmount = $differenceBetweenListAndAmount")
                            // Worked case: a change of 3.5 sets PAYABLE, while a change of 0 or
                            // below sets CLOSED.
                            if (differenceBetweenListAndAmount > 0) {
                                rNote.level = NoteTicket.PAYABLE.toLong()
                            } else {
                                rNote.level = NoteTicket.CLOSED.toLong()
                            }
                            // The id returned by the shared-note insert is stored on rNote so the
                            // later setTicketID call can reference it.
                            val idNote: Long = MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(context, rNote)
                            Debug.d(TAG, "idNote = $idNote")
                            rNote.idNote = idNote
                            // Taken when the level set above is higher than PAYABLE. A ticket is
                            // then inserted through noteHelper and its id is linked to the shared
                            // note; otherwise the toast reports a partial payment.
                            if (rNote.level > NoteTicket.PAYABLE) {
                                val idTicket: Long = MyApplication.getInstance().getDatabase().noteHelper.insert(context, rNote)
                                MyApplication.getInstance().getDatabase().sharedNoteHelper.setTicketID(rNote.idNote, idTicket)
                                Debug.d(TAG, "idNote = "+rNote.idNote)
                                Debug.d(TAG, "idTicket = $idTicket")

                                rNote.idTicket = idTicket
                                Toast.makeText(context, context.getString(R.string.placment)+" "+rNote.getnTable()+" : "+context.getString(R.string.saved_payment), Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(context, context.getString(R.string.placment)+ " "+rNote.getnTable()+" : "+context.getString(R.string.partial_payment), Toast.LENGTH_LONG).show()
                            }

                            // Without a local multipos server service, notify it through a broadcast
                            if (MyApplication.getInstance().getMultiposServerService() != null) MyApplication.getInstance().getMultiposServerService()!!.dispatch_all_notes() else {
                                // The broadcast extra "json" carries
                                // {"request":{"action":"update","type":"notify_notes"}} as a
                                // string.
                                val request = JsonObject()
                                val data = JsonObject()
                                data.addProperty("action", "update")
                                data.addProperty("type", "notify_notes")
                                request.add("request", data)
                                val finalIntent = Intent("com.service.MultiPosServerService")
                                finalIntent.putExtra("json", request.toString())
                                context.sendBroadcast(finalIntent)
                            }
                        }
                    }

                    runnable.run()
                } catch (e: JSONException) {
                    // On a malformed response the error is only logged, and runnable is not run.
                    Debug.e(TAG, "Exception "+e.message)
                }

            }

            // API failures are silent: nothing is stored and runnable is not called.
            override fun onError() {
            }
        }.executeRoutine(ApiFulleApps(context).getWaitingNoteByID(id, true), null)
    }

    companion object {
        private const val TAG = "SundayManager"
    }
}
