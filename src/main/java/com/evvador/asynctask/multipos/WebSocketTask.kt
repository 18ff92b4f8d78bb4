/*
 * Describes one request and response exchange over the Multipos socket and gathers the builders
 * for the request bodies it carries. A subclass passes a JsonObject to the constructor, which
 * stamps it with a fresh uid_action. When a reply arrives, onResponse logs the elapsed time and
 * hands the reply to onResponseCallback. Each companion builder returns a new JsonObject holding
 * an action, a type and per-request fields. If an exception occurs while filling it, the builder
 * logs it and still returns the partly filled object.
 */
package com.evvador.asynctask.multipos

import android.content.Context
import com.evvador.datas.NoteTicket
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.util.UUID

/**
 * Represents a single request sent over the Multipos WebSocket.
 */
abstract class WebSocketTask(val jsonObject: JsonObject) {

    /**
     * The value is random per instance and is written into the request as uid_action. Because the
     * constructor changes the caller's JsonObject, passing one object to two tasks leaves it
     * carrying the second task's id.
     */
    val uuid: String = UUID.randomUUID().toString()
    /**
     * Holds the creation time, which only onResponse uses to measure the round trip.
     */
    private val currentTimeMillis = System.currentTimeMillis()

    init {
        Debug.d(TAG, "WebSocketTask json = $jsonObject")
        jsonObject.addProperty("uid_action", uuid)
    }

    abstract fun onResponseCallback(jsonObject: JsonObject?)

    fun onResponse(jsonObject: JsonObject?) {
        try {
            // Logged in whole seconds by integer division, so 2500 ms logs as 2.
            val elapsed = System.currentTimeMillis() - currentTimeMillis
            Debug.d(TAG, "onResponse currentTimeSeconds = ${elapsed / 1000}")
        } catch (e: Exception) {
            Debug.d(TAG, "Exception = ${e.message}")
        }
        // Called even when the reply is null, so implementations must handle null.
        onResponseCallback(jsonObject)
    }

    companion object {
        private const val TAG = "WebSocketTask"
        private const val ACTION_GET = "get"
        private const val TYPE_PRINTERS = "printers"
        private const val TYPE_PREFERENCES = "settings"

        /**
         * This is a property getter, so every read builds a new object; JvmStatic exposes it to
         * Java as a static getListPrinters().
         */
        @JvmStatic
        val listPrinters: JsonObject
            get() {
                val json = JsonObject()
                try {
                    json.addProperty("action", ACTION_GET)
                    json.addProperty("type", TYPE_PRINTERS)
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception ${e.message}")
                }
                return json
            }

        fun getListSettings(): JsonObject {
            val json = JsonObject()
            try {
                json.addProperty("action", ACTION_GET)
                json.addProperty("type", TYPE_PREFERENCES)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return json
        }

        /**
         * Matches the printer list request, plus an id_printer field that narrows it to one
         * printer.
         */
        fun getPrinter(ctx: Context?, id: Long): JsonObject {
            val json = JsonObject()
            try {
                json.addProperty("action", ACTION_GET)
                json.addProperty("type", TYPE_PRINTERS)
                json.addProperty("id_printer", id)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return json
        }

        @JvmStatic
        fun getDeleteNote(ticketToEdit: NoteTicket): JsonObject {
            val json = JsonObject()
            try {
                // Carries the operator name, the note serialized with its Expose fields only, and
                // its id_note and r_note values.
                json.addProperty("action", "delete")
                json.addProperty("type", "note")
                json.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
                val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                json.add("note", gson.toJsonTree(ticketToEdit).asJsonObject)
                json.addProperty("id_note", ticketToEdit.idNote)
                json.addProperty("r_note", ticketToEdit.getrNote())
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return json
        }

        @JvmStatic
        fun getUnlockNote(ticketToEdit: NoteTicket): JsonObject {
            val json = JsonObject()
            try {
                json.addProperty("action", "unlock")
                json.addProperty("type", "note")
                json.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
                json.addProperty("id_note", ticketToEdit.idNote)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return json
        }

        @JvmStatic
        fun getListNotes(ctx: Context?, level: Int, idUserLog: Long): JsonObject {
            val json = JsonObject()
            try {
                json.addProperty("action", ACTION_GET)
                json.addProperty("type", "notes")
                json.addProperty("level", level)
                json.addProperty("id_user_log", idUserLog)
                json.addProperty("light_mode", true)
                // NOTE_SORT_BY is stored as a string and parsed here. A non-numeric value throws,
                // the exception is caught below, and the request then lacks both filter and n_log.
                json.addProperty("filter",
                    LocalPreferenceManager.getInstance(ctx)
                        .getString(LocalPreferenceConstant.NOTE_SORT_BY, "0")
                        .toInt())
                json.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return json
        }

        @JvmStatic
        fun getListNotesPerVendor(ctx: Context): JsonObject {
            val json = JsonObject()
            try {
                json.addProperty("action", ACTION_GET)
                json.addProperty("type", "notes_per_vendor")
                json.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }
            return json
        }
    }
}
