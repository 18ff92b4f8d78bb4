/*
 * Mirrors client attribute definitions from JSON into the SQLite table client_attributes and
 * rebuilds them as ClientAttributes objects. Each attribute's allowed values are handed to the
 * clientAttributesValuesHelper reached through the main database helper. Building the helper
 * creates the table. The bulk insert empties both tables and then writes each object; a single
 * insert writes child value rows only when free_value is 0. getAll reads the rows back and, for
 * attributes that are not free-valued, attaches their values by attribute id, while removeId
 * deletes an attribute together with its values.
 */
package com.evvador.database.datas

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.clients.ClientAttributes
import com.evvador.utility.Debug
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ClientAttributesHelper(private val activity: _MainDatabaseHelper) {
    private val TAG = "ClientAttributeHelper"

    /**
     * Read once at construction, so later changes to the main helper's myDataBase are not seen
     * here.
     */
    private val myDataBase: SQLiteDatabase = activity.myDataBase

    private val TABLE = "client_attributes"
    private val COLUMN_ID = "ID"

    private val COLUMN_NAME = "NAME"

    private val COLUMN_FREE_VALUES = "FREE_VALUES"


    /**
     * The order fixes the cursor indexes used in getAll: 0 is the attribute id, 1 the name and 2
     * the free-value flag.
     */
    private val COLUMNS = arrayOf(
        COLUMN_ID,
        COLUMN_NAME,
        COLUMN_FREE_VALUES,

        )

    init {
        initialization()
    }

    private fun initialization(){
        // Runs on every construction; when the table already exists execSQL throws, and the
        // exception is only logged.
        try {
            var request = "CREATE TABLE "
            // The autoincrement _id is the row key, and ID holds the JSON id with no unique
            // constraint, so inserting the same object twice gives two rows.
            request += """${TABLE}( _id INTEGER PRIMARY KEY AUTOINCREMENT, """
            request += """${COLUMN_ID} INTEGER, """
            request += """${COLUMN_NAME} TEXT, """
            request += """${COLUMN_FREE_VALUES} INTEGER  )"""
            myDataBase.execSQL(request)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }

    /**
     * Clears only this table; the bulk insert empties the values table separately.
     */
    fun remove(){
        try {
            myDataBase.delete(TABLE, null, null)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }

    fun removeId(id : Long){
        try {
            val whereArg = arrayOf(id.toString())
            val where = "${COLUMN_ID} = ?"
            myDataBase.delete(TABLE, where, whereArg)
            // Values are deleted by their parent attribute id, which is the same JSON id stored in
            // ID here.
            activity.clientAttributesValuesHelper.removeId(id)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }



    /**
     * Returns the JSON id, or 0 when reading "id" throws. A missing key after that still returns
     * the id, though rows may not have been written, and the exception is only printed.
     */
    fun insert(clientAttribute : JSONObject) : Long {
        var id : Long = 0
        try {
            val values = ContentValues()
            id = clientAttribute.getLong("id")

            values.put(COLUMN_ID, id)
            values.put(COLUMN_NAME, clientAttribute.getString("name"))
            values.put(COLUMN_FREE_VALUES, clientAttribute.getInt("free_value"))
            myDataBase.insert(TABLE, null, values)

            // Example: free_value 0 with values [{id 5, value "Red"}] writes one child row tagged
            // with this attribute's id; any other flag skips the values array entirely.
            val freeValues = values.getAsInteger(COLUMN_FREE_VALUES)
            if (freeValues != null && freeValues == 0) {
                val clientValues = clientAttribute.getJSONArray("values")
                for(i in 0 until clientValues.length()){
                    val clientValue = clientValues.getJSONObject(i)
                    // The child helper reads this exact key spelling, so both must stay in step.
                    clientValue.put("idClientAtribute", values.getAsLong(COLUMN_ID))

                    activity.clientAttributesValuesHelper.insert(clientValue)

                }

            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return id
    }


    /**
     * COUNT yields one row, so the result is true only when at least one row has a non-null ID.
     */
    fun hasClientAtributes(): Boolean {
        val selectQuery = "SELECT COUNT(${COLUMN_ID}) FROM $TABLE"
        val cursor = myDataBase.rawQuery(selectQuery, null)
        var hasItems = false
        if (cursor.moveToFirst()) {
            hasItems = cursor.getInt(0) > 0
        }
        cursor.close()
        return hasItems
    }

    fun insert(array : JSONArray?){
        try {
            // Full replace: both tables are emptied first, so a null or empty array leaves no
            // attributes. A malformed element stops the loop and keeps the ones before it.
            remove()

            activity.clientAttributesValuesHelper.remove()

            if(array != null && array.length() > 0){
                for(i in 0 until array.length()){
                    val categoryClient = array.getJSONObject(i)
                    insert(categoryClient)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The constructor takes the free value first, then id and name, unlike the column order.
     */
    private fun generate(id : Long, name: String, freeValue : Int) : ClientAttributes {
        return ClientAttributes(freeValue, id, name)
    }


    fun getAll() : MutableList<ClientAttributes>{
        val list : MutableList<ClientAttributes> = mutableListOf()

        val cursor : Cursor = myDataBase.query(TABLE, COLUMNS, null, null, null, null, null)

        if(cursor.moveToFirst()){
            do {
                val attribute = generate(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getInt(2))

                list.add(attribute)

                // Free-valued attributes get no value list; each other attribute costs one query
                // on the values table.
                if(!attribute.isFreeValue){
                    val values = activity.clientAttributesValuesHelper.getAll(attribute.id)

                    for(value in values){
                        attribute.insertValues(value.id, value.value)
                    }
                }
            }while (cursor.moveToNext())
        }
        cursor.close()

        return list
    }

}
