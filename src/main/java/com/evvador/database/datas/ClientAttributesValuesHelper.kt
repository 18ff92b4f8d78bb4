/*
 * Stores the permitted values of client attributes in client_attributes_values, one row per value
 * tagged with its parent attribute's id. The attribute helper feeds insert with JSON objects it
 * has tagged under idClientAtribute, clears rows through remove and removeId, and reads them back
 * per parent through getAll as ClientAttributesValues.
 */
package com.evvador.database.datas

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.evvador.datas.clients.ClientAttributes
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class ClientAttributesValuesHelper(private val myDataBase : SQLiteDatabase)  {
    private val TAG = "ClientAttributesValuesHelper"

    private val TABLE = "client_attributes_values"
    private val COLUMN_ID = "ID"

    private val COLUMN_NAME = "NAME"

    private val COLUMN_ID_CLIENT_ATTRIBUTES = "ID_CLIENT_ATTRIBUTES"


    /**
     * Index 0 is the value's id, 1 its text and 2 the parent id; getAll reads only the first two.
     */
    private val COLUMNS = arrayOf(
        COLUMN_ID,
        COLUMN_NAME,
        COLUMN_ID_CLIENT_ATTRIBUTES,

        )

    init {
        initialization()
    }

    /**
     * Initialisation de la base de données
     */
    fun initialization(){
        // Public, so a later call reaches the existing table and the failure is only logged.
        try {
            var request = "CREATE TABLE "
            request += """${TABLE}( _id INTEGER PRIMARY KEY AUTOINCREMENT, """
            request += """${COLUMN_ID} INTEGER,"""
            // The value text from the JSON "value" key is stored in this NAME column.
            request += """${COLUMN_NAME} TEXT, """
            request += """${COLUMN_ID_CLIENT_ATTRIBUTES} INTEGER )"""
            myDataBase.execSQL(request)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }


    fun remove(){
        try {
            // Empties the table for every attribute at once.
            myDataBase.delete(TABLE, null, null)

        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }

    /**
     * Matches the parent column, not this table's own ID, so all values of one attribute go.
     */
    fun removeId(idClientAttribute : Long){
        try {
            val where = "${COLUMN_ID_CLIENT_ATTRIBUTES} = ?"
            myDataBase.delete(TABLE, where, arrayOf(idClientAttribute.toString()))

        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }



    /**
     * Needs the keys id, value and idClientAtribute; a missing one throws before the insert, so
     * nothing is written for that object.
     */
    fun insert(clientCategory : JSONObject){
        try {
            val values = ContentValues()
            values.put(COLUMN_ID, clientCategory.getLong("id"))
            values.put(COLUMN_NAME, clientCategory.getString("value"))
            values.put(COLUMN_ID_CLIENT_ATTRIBUTES, clientCategory.getLong("idClientAtribute"))
            myDataBase.insert(TABLE, null, values)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    fun getAll(idClientAttributes : Long) : MutableList<ClientAttributes.ClientAttributesValues>{
        val list : MutableList<ClientAttributes.ClientAttributesValues> = mutableListOf()

        // The Long is written into the clause as digits, so 12 gives ID_CLIENT_ATTRIBUTES = 12;
        // with no rows the list comes back empty.
        val where = "$COLUMN_ID_CLIENT_ATTRIBUTES = $idClientAttributes"
        val cursor : Cursor = myDataBase.query(TABLE, COLUMNS, where, null, null, null, null)

        if(cursor.moveToFirst()){
            do {

                list.add(ClientAttributes.ClientAttributesValues(
                    cursor.getLong(0),
                    cursor.getString(1)))

            }while (cursor.moveToNext())
        }
        cursor.close()

        return list
    }

}
