/*
 * Queues JSON payloads tied to a note id in a local SQLite table until they are marked as sent.
 * The constructor creates the table on the database held by _MainDatabaseHelper. insert adds a row
 * whose SYNCHRONIZED flag stays at its default 0. getThaisTransfer returns every row still at 0,
 * with its _id copied into the JSON as "id". updateThaisTransferSynchronized then sets that row's
 * flag to 1, so later reads skip it.
 */
package com.galvivan.database

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.database._MainDatabaseHelper
import com.evvador.tools.Tools
import com.evvador.utility.Debug

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HotelTransferHelper(activity: _MainDatabaseHelper) {

    private val myDataBase: SQLiteDatabase = activity.myDataBase

    /**
     * Creating the table in the constructor means it exists before any insert or query on this
     * instance.
     */
    init {
        try {
            initialize()
        } catch (ex: SQLException) {
            Debug.e("nf_payments", "SQLException", ex)
        }
    }

    private fun initialize() {
        try {
            // The statement has no IF NOT EXISTS, so execSQL throws SQLException when the table is
            // already present; the exception is caught and logged here, and the existing table and
            // its rows are left unchanged.
            myDataBase.execSQL(" CREATE TABLE " + HotelTransferHelper.THAIS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    HotelTransferHelper.COLUMN_THAIS_TRANSFER_ID_NOTE + " INTEGER, " +
                    HotelTransferHelper.COLUMN_THAIS_TRANSFER_JSON + " TEXT, " +
                    HotelTransferHelper.COLUMN_THAIS_TRANSFER_DATE + " TEXT, " +
                    HotelTransferHelper.COLUMN_THAIS_TRANSFER_SYNCHRONIZED + " INTEGER DEFAULT 0)")
        } catch (ex: SQLException) {
            Debug.e(HotelTransferHelper.TAG, "SQLException", ex)
        }

    }

    fun updateThaisTransferSynchronized(id: Long) {
        Debug.d(HotelTransferHelper.TAG, "updateThaisTransferSynchronized() is called / id = $id")
        val values = ContentValues()
        values.put(HotelTransferHelper.COLUMN_THAIS_TRANSFER_SYNCHRONIZED, 1)
        // The match is on the primary key, so at most one row changes; an id that matches no row
        // changes nothing and raises no error.
        myDataBase.update(HotelTransferHelper.THAIS_TABLE, values, "_id = ?", arrayOf(id.toString()))
    }

    fun insert(idNote: Long, jsonObject: JSONObject): Long {
        val initialValues = ContentValues()
        initialValues.put(HotelTransferHelper.COLUMN_THAIS_TRANSFER_ID_NOTE, idNote)
        initialValues.put(HotelTransferHelper.COLUMN_THAIS_TRANSFER_DATE, Tools.now())
        initialValues.put(HotelTransferHelper.COLUMN_THAIS_TRANSFER_JSON, jsonObject.toString())
        // Returns the new _id, which getThaisTransfer later exposes as "id", or -1 if the insert
        // fails.
        return myDataBase.insert(HotelTransferHelper.THAIS_TABLE, null, initialValues)
    }

    fun getThaisTransfer(): JSONArray {
        Debug.d(HotelTransferHelper.TAG, "getThaisTransfer() is called")
        val jsonArray = JSONArray()
        val cursor = myDataBase.query(
            HotelTransferHelper.THAIS_TABLE,
            arrayOf("_id", HotelTransferHelper.COLUMN_THAIS_TRANSFER_JSON),
            HotelTransferHelper.COLUMN_THAIS_TRANSFER_SYNCHRONIZED + " = 0",
            null, null, null, null
        )
        if (cursor.moveToFirst()) {
            do {
                try {
                    // Index 1 is JSON and index 0 is _id, in the order of the projection above; a
                    // row whose text is not valid JSON is logged and left out, so the array can be
                    // shorter than the number of unsynchronized rows.
                    val thaisJson = JSONObject(cursor.getString(1))
                    // Overwrites any "id" key already present in the stored payload.
                    thaisJson.put("id", cursor.getLong(0))
                    jsonArray.put(thaisJson)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        Debug.d(HotelTransferHelper.TAG, "count = " + jsonArray.length())
        return jsonArray
    }

    companion object {

        const val TAG = "ThaisTransferHelper"
        const val THAIS_TABLE = "waiting_notes_thais_transfer_v1"
        const val COLUMN_THAIS_TRANSFER_ID_NOTE = "ID_NOTE"
        private val COLUMN_THAIS_TRANSFER_DATE = "DATE"
        private val COLUMN_THAIS_TRANSFER_JSON = "JSON"
        private val COLUMN_THAIS_TRANSFER_SYNCHRONIZED = "SYNCHRONIZED"
    }

}
