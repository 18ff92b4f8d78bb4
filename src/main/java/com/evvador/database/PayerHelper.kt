/*
 * Keeps the payers of a note in a SQLite table on the database shared through _MainDatabaseHelper
 * and maps rows back to Payer objects. The constructor makes sure the table and its note column
 * exist before any query runs. Payers are read by note or by row id, inserted per note, updated by
 * id and deleted for a whole note. Every read goes through generate, which relies on the position
 * of each name in COLUMNS.
 */
package com.evvador.database

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.datas.payment.Payer
import com.evvador.utility.Debug

import java.util.ArrayList

class PayerHelper(private val mainDatabaseHelper: _MainDatabaseHelper) {

    private val TAG = "PayerHelper"

    private val TABLE = "payer"

    private val COLUMN_ID = "_id"
    private val COLUMN_ID_NOTE = "ID_NOTE"
    private val COLUMN_N_PAYER = "ID_PAYER"
    private val COLUMN__N_PARTS_IN_CHARGE = "N_PARTS_IN_CHARGE"
    private val COLUMN_TOTAL_TO_PAY = "TOTAL_TO_PAY"
    /**
     * Still created and listed in COLUMNS, but not set by insert or update.
     */
    private val COLUMN_TOTAL_REST_PAYED = "TOTAL_REST_PAYED" // DEPRECATED VALUE


    /**
     * Order matters: generate reads index 0 as the row id, 1 as payer number, 2 as parts in charge
     * and 3 as total to pay; the note column is not fetched.
     */
    private val COLUMNS = arrayOf(COLUMN_ID, COLUMN_N_PAYER, COLUMN__N_PARTS_IN_CHARGE, COLUMN_TOTAL_TO_PAY, COLUMN_TOTAL_REST_PAYED)

    private val database: SQLiteDatabase


    init {
        database = mainDatabaseHelper.myDataBase
        initialize()
    }

    /**
     * Both statements run on every construction; once the table or column exists they throw
     * SQLException, which is logged and ignored, so the call can be repeated. A table created
     * without the note column gets it with default 0.
     */
    private fun initialize() {
        try{
            this.database.execSQL(" CREATE TABLE $TABLE ( $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_N_PAYER INTEGER,$COLUMN__N_PARTS_IN_CHARGE INTEGER , $COLUMN_TOTAL_TO_PAY REAL, $COLUMN_TOTAL_REST_PAYED REAL )")
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException",e)
        }


        try {
            this.database.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+ COLUMN_ID_NOTE +" INTEGER DEFAULT 0")
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException",e)
        }
    }

    /**
     * Returns null, not an empty list, when the note has no payers; grouping by payer number keeps
     * one row per number, sorted ascending.
     */
    fun getByNote(idNote: Long): ArrayList<Payer>? {
        val whereClause = "$COLUMN_ID_NOTE = ?"

        val cursor = database.query(TABLE,
                COLUMNS, whereClause, arrayOf(idNote.toString()),
                COLUMN_N_PAYER, null, "$COLUMN_N_PAYER ASC")

        var listPayer: ArrayList<Payer>? = null

        if(cursor.moveToFirst()){
            listPayer = ArrayList<Payer>()
            do{
                listPayer.add(generate(cursor))
            } while(cursor.moveToNext())
        }
        cursor.close()


        return listPayer
    }

    operator fun get(payerID: Int): Payer? {
        val whereClause = "$COLUMN_ID = ?"

        val cursor = database.query(TABLE,
                COLUMNS, whereClause, arrayOf(payerID.toString()),
                null, null, "$COLUMN_ID DESC")

        // No matching row gives null.
        var payer: Payer? = if(cursor.moveToFirst()) generate(cursor) else null
        cursor.close()


        return payer
    }

    private fun generate(c: Cursor): Payer {
        val payer = Payer(c.getInt(1), c.getInt(2))
        payer.totalToPay = c.getFloat(3)
        payer.id = c.getInt(0)
        return payer
    }

    fun delete(idNote: Long) {
        database.delete(TABLE, "$COLUMN_ID_NOTE = $idNote", null)
    }

    /**
     * Returns the new row id and also stores it on payer; the insert call gives -1 if the row
     * could not be written.
     */
    fun insert(idNote: Long, payer: Payer): Int {
        val values = ContentValues()
        values.put(COLUMN_ID_NOTE, idNote)
        values.put(COLUMN_N_PAYER, payer.numberPayer)
        values.put(COLUMN__N_PARTS_IN_CHARGE, payer.numberPayerInCharge)
        values.put(COLUMN_TOTAL_TO_PAY, payer.totalToPay)
        payer.id = database.insert(TABLE, null, values).toInt()
        return payer.id
    }

    /**
     * Only payer number, parts and total are written, so the note link stays as inserted; the
     * return value is the id passed in, whatever the number of rows changed.
     */
    fun update(payer: Payer): Int {
        val whereClause = "$COLUMN_ID = ?"

        val newValues = ContentValues()
        newValues.put(COLUMN_N_PAYER, payer.numberPayer)
        newValues.put(COLUMN_TOTAL_TO_PAY, payer.totalToPay)
        newValues.put(COLUMN__N_PARTS_IN_CHARGE, payer.numberPayerInCharge)

        database.update(TABLE, newValues, whereClause, arrayOf(payer.id.toString()))
        return payer.id
    }

}
