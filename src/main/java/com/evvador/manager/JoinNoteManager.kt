/*
 * A singleton that merges one note into another. A caller first stores the source note id with
 * set. join then takes the target id, clears the stored id, and either sends a join request
 * through the multi-POS websocket client or joins locally through the shared-note database helper.
 * Both paths end in handleResult: -1 shows a client error, 1 runs the caller's runnable, and any
 * other code does nothing. The stored id and runnable are shared state on the one instance, so a
 * second join before a remote reply replaces the runnable that reply will run.
 */
package com.evvador.manager

import android.app.Activity
import com.evvador.R
import com.evvador.asynctask.multipos.WebSocketTask
import com.evvador.dialogs.AlertView
import com.evvador.multipos.MultiPosClientService
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.JsonObject

class JoinNoteManager private constructor() {

    protected var TAG = "JoinNoteManager"

    /**
     * Source note id for the next join; 0 after reset.
     */
    var noteToFusion: Long = 0
    var runnable: Runnable? = null

    fun set(idNote: Long) {
        this.noteToFusion = idNote
    }

    fun get(): Long {
        return this.noteToFusion
    }

    fun reset() {
        this.noteToFusion = 0
    }

    fun join(context: Activity, to : Long, runnable: Runnable?) {
        this.runnable = runnable
        val from = get()
        // The id is cleared before any check, so the selection is used up even when the join is
        // refused or fails.
        reset()

        // This also catches the case where no source was set and to is 0.
        if (from.equals(to)) {
            AlertView.showError(R.string.join_note_error_same, context)
        }
        else if (MultiPosClientService.isMultiposClientActive(context)) {
            Debug.d(TAG, "isMultiposClientActive")
            val jsonObject: JsonObject = getJsonObject(from, to)
            val multiPosTask: WebSocketTask = object : WebSocketTask(jsonObject) {
                override fun onResponseCallback(jsonObject: JsonObject?) {
                    // Handled on the UI thread because handleResult may show a dialog or run the
                    // caller's runnable.
                    context.runOnUiThread {
                        try {
                            Debug.d(TAG, "jsonObject " + jsonObject)
                            // A missing response or code throws; the exception is logged and no
                            // result is shown.
                            var code =
                                jsonObject!!.getAsJsonObject("response").getAsJsonPrimitive("code")
                                    .asInt

                            handleResult(context, code)

                        } catch (e: Exception) {
                            Debug.e(TAG, "Exception " + e.message)
                        }
                    }
                }
            }
            // With no client service the task is never sent and the runnable never runs.
            if (MyApplication.getInstance().multiposClientservice != null) {
                MyApplication.getInstance().multiposClientservice.sendTask(context.applicationContext, multiPosTask)
            }
        }
        else {
            var code = MyApplication.getInstance().database.sharedNoteHelper.join(context, from, to)
            handleResult(context, code)
        }
    }

    internal fun handleResult(context: Activity, code : Int) {
        when(code) {
            -1 -> {
                AlertView.showError(R.string.join_note_error_client, context);
            }
            1 -> {
                // The caller must pass a non-null runnable to join, or a successful code throws
                // here.
                runnable!!.run()
            }
        }
    }

     /**
      * Builds the payload {action: join, type: note, from, to} sent to the multi-POS server.
      */
     private fun getJsonObject(from : Long, to : Long): JsonObject  {
        var json = JsonObject()
        try {
            json.addProperty("action", "join")
            json.addProperty("type", "note")
            json.addProperty("from", from)
            json.addProperty("to", to);
        } catch (e: java.lang.Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }
        return json;
    }

    private object HOLDER {
        val INSTANCE = JoinNoteManager()
    }

    companion object {
        /**
         * Lazily hands out the instance created in HOLDER, so every caller shares the same state.
         */
        val instance: JoinNoteManager by lazy {
            HOLDER.INSTANCE
        }
    }
}
