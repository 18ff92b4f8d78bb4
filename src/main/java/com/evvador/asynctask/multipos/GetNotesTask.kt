/*
 * Loads the note tickets of one level, either from another multipos instance over a WebSocket or
 * from the local database. launch picks the path with
 * MultiPosClientService.isMultiposClientActive. The remote path sends the request built by
 * WebSocketTask.getListNotes and parses the "response.list" array. The local path reads
 * sharedNoteHelper, sorted by the stored NOTE_SORT_BY preference. Both paths end in the abstract
 * onSuccess; onError is called only when the client service instance is missing, and a local
 * failure shows a toast instead.
 */
package com.evvador.asynctask.multipos

import android.app.Activity
import android.widget.Toast
import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.NoteTicket
import com.evvador.multipos.MultiPosClientService
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * idUserLog is forwarded both to WebSocketTask.getListNotes and to sharedNoteHelper.get, so the
 * two paths query with the same id.
 */
abstract class GetNotesTask(private val ctx: Activity, private val idUserLog: Long) {

    private val TAG = "GetNotesTask"

    fun launch(level: Int) {
        Debug.d(TAG, "loadData() is called")
        if (MultiPosClientService.isMultiposClientActive(ctx)) {
            val finalTask = WebSocketTask.getListNotes(ctx, level, idUserLog)
            val task: WebSocketTask = object : WebSocketTask(finalTask) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    Debug.d("NoteListFragment", "onResponse() is called")

                    // Starts empty, so an empty array, a parse failure or a null reply (which
                    // throws at the !! below and is caught) all still reach onSuccess with zero
                    // notes rather than onError.
                    var gotChestList: ArrayList<NoteTicket> = arrayListOf()
                    try {
                        Debug.d("NoteListFragment", "GsonBuilder start");
                        // Gson is skipped when the array is empty; the Expose-only builder fills
                        // just the NoteTicket fields annotated for serialization.
                        if (jsonObject!!.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {
                            gotChestList =
                                GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                                    .fromJson(
                                        jsonObject.getAsJsonObject("response")
                                            .getAsJsonArray("list").toString(),
                                        object : TypeToken<ArrayList<NoteTicket>>() {}.type
                                    );
                        }
                        Debug.d("NoteListFragment", "GsonBuilder end");
                    } catch (e: Exception) {
                        Debug.e("NoteListFragment", "Exception " + e.message)
                    }
                    onSuccess(gotChestList)
                }
            }
            // The task is built before this check, so with no client service it is dropped and
            // only onError runs.
            if (MyApplication.getInstance().multiposClientservice != null) {
                Debug.d("NoteListFragment", "loadData() is called / level = $level")
                MyApplication.getInstance().multiposClientservice.sendTask(ctx, task)
            } else {
                onError()
            }
        } else {
            // The local query goes through Observable.fromCallable; its error handler shows a
            // toast and does not call onError.
            Observable.fromCallable({
                getNotes(level)
            },
                onSuccess = { n -> onSuccess(n) },
                onError = { _ ->
                    Toast.makeText(ctx, ctx.resources.getString(R.string.error_synchronize), Toast.LENGTH_LONG)
                        .show()
                }
            )
        }
    }

    private fun getNotes(level: Int): ArrayList<NoteTicket> {
        val sortByPref: String =
            LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NOTE_SORT_BY, "0")
        // The preference is stored as a string with "0" as default, so a non-numeric stored value
        // makes parseInt throw here.
        var sortBy: Int = Integer.parseInt(sortByPref)
        var notes: ArrayList<NoteTicket> =
            MyApplication.getInstance().database.sharedNoteHelper.get(level, sortBy, false, idUserLog)
        return notes
    }

    abstract fun onSuccess(notes: ArrayList<NoteTicket>)
    abstract fun onError()
}
