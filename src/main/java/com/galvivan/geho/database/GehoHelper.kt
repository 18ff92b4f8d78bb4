/*
 * Stores hotel invoice details in a SQLite table, one row per invoice, linked to a ticket through
 * the id_note column. Construction builds a CREATE TABLE statement from the COLUMN enum and runs
 * it on the database shared by the main helper. insert adds a row carrying the ticket id, or hands
 * off to update when the invoice already has a positive id. getHotelInvoice reads the row for a
 * ticket back, and generate maps it into a HotelInvoice by position.
 */
package com.galvivan.geho.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.evvador.database._MainDatabaseHelper
import com.evvador.utility.Debug
import com.galvivan.geho.data.HotelInvoice

/**
 * Cette classe de table permet de lire et d'écrire les informations de facture hôtel
 * afin de lier une facture à un ticket
 */
class GehoHelper(val ctx: Context, val activity: _MainDatabaseHelper) {

    companion object {
        private const val TAG: String = "GehoHelper"
        val TABLE: String = "geho_helper_v2"

        /**
         * The order of the entries matters. init joins them in this order to build the table, and
         * getHotelInvoice asks for them in the same order, so generate's positional reads depend
         * on it.
         */
        enum class COLUMN(val columnName: String, val type: String) {
            ID("id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
            RES_NUMBER("res_number", "TEXT"),
            CUSTOMER_ID("customer_id", "TEXT"),
            ROOM_NO("room_no", "TEXT"),
            INVOICE_TYPE("invoice_type", "TEXT"),
            CUSTOMER_NAME("customer_name", "TEXT"),
            COMPANY_NAME("company_name", "TEXT"),
            BOARD_TYPE("board_type", "TEXT"),
            NB_CHILD("nb_child", "INTEGER"),
            NB_ADULT("nb_adult", "INTEGER"),
            INVOICE_NUMBER("invoice_number", "TEXT"),
            ARRIVAL("arrival", "TEXT"),
            DEPARTURE("departure", "TEXT"),
            FACT_KEY("fact_key", "TEXT"),
            ID_NOTE("id_note", "INTEGER")
        }
    }

    private val myDataBase : SQLiteDatabase = activity.myDataBase

    init {
        try {
            var cq = ""
            for(column in COLUMN.entries) {
                cq += "${column.columnName} ${column.type},"
            }
            // Removes the comma left after the last column, so the list ends with "id_note
            // INTEGER" and the SQL is valid.
            cq = cq.removeSuffix(",")

            val userCreateTable = (" CREATE TABLE " + " " + TABLE + "  ( "
                    + cq + ")")
            Debug.e(TAG, userCreateTable)
            myDataBase.execSQL(userCreateTable)
        } catch (se: SQLException) {
            Debug.e(TAG, "SQLException", se)
        }
    }

    @SuppressLint("Range")
    fun getHotelInvoice(noteTicketId: Long): HotelInvoice? {
        val whereClause = "${COLUMN.ID_NOTE.columnName} = ?"
        // The initial strings are placeholders; the loop below replaces every slot with the real
        // column names in enum order.
        val columns = Array<String>(COLUMN.entries.size) { "it = $it" }
        for(i in 0 until COLUMN.entries.size) {
            columns[i] = COLUMN.entries[i].columnName
        }
        // Results are sorted by id, so when several rows share a ticket id, moveToFirst picks the
        // earliest inserted one. A ticket with no row gives null, and use closes the cursor on
        // both paths.
        val c = myDataBase.query(TABLE, columns, whereClause, arrayOf(noteTicketId.toString()), null, null, COLUMN.ID.columnName)
        return c.use {
            if (c.moveToFirst()) {
                generate(c)
            } else {
                null
            }
        }
    }

    @SuppressLint("Range")
    private fun generate(c: Cursor): HotelInvoice {
        // i goes up by one per read, covering positions 0 to 13 in enum order. id_note at position
        // 14 is fetched but never read.
        var i = 0
        val id = c.getLong(i++)
        val resNumber = c.getString(i++)
        val customerId = c.getString(i++)
        val roomNo = c.getString(i++)
        val invoiceType = c.getString(i++)
        val customerName = c.getString(i++)
        val companyName = c.getString(i++)
        val boardType = c.getString(i++)
        val nbChild = c.getInt(i++)
        val nbAdult = c.getInt(i++)
        val invoiceNumber = c.getString(i++)
        val arrival = c.getString(i++)
        val departure = c.getString(i++)
        val factKey = c.getString(i++)
        return HotelInvoice(id,
            resNumber,
            customerId,
            roomNo,
            invoiceType,
            customerName,
            companyName,
            boardType,
            nbChild,
            nbAdult,
            invoiceNumber,
            arrival,
            departure,
            factKey)
    }

    /**
     * Insert [HotelInvoice] into [TABLE], or update it if it already has an ID
     * @param idNote the id of ticket to link the hotel invoice
     * @param hotelInvoice the model to insert
     */
    fun insert(idNote: Long, hotelInvoice: HotelInvoice): Long {
        Debug.d(TAG, "insert() is called $hotelInvoice")
        // A positive id means the row is already stored. It is updated in place and its own id is
        // returned; idNote is not used on this path.
        return if (hotelInvoice.id > 0) {
            update(hotelInvoice)
            hotelInvoice.id
        } else {
            val cv: ContentValues = ContentValues()
            cv.put(COLUMN.ID_NOTE.columnName, idNote)
            cv.put(COLUMN.RES_NUMBER.columnName, hotelInvoice.resNumber)
            cv.put(COLUMN.CUSTOMER_ID.columnName, hotelInvoice.customerId)
            cv.put(COLUMN.ROOM_NO.columnName, hotelInvoice.roomNo)
            cv.put(COLUMN.INVOICE_TYPE.columnName, hotelInvoice.invoiceType)
            cv.put(COLUMN.CUSTOMER_NAME.columnName, hotelInvoice.customerName)
            cv.put(COLUMN.COMPANY_NAME.columnName, hotelInvoice.companyName)
            cv.put(COLUMN.BOARD_TYPE.columnName, hotelInvoice.boardType)
            cv.put(COLUMN.NB_CHILD.columnName, hotelInvoice.nbChild)
            cv.put(COLUMN.NB_ADULT.columnName, hotelInvoice.nbAdult)
            cv.put(COLUMN.INVOICE_NUMBER.columnName, hotelInvoice.invoiceNumber)
            cv.put(COLUMN.ARRIVAL.columnName, hotelInvoice.arrival)
            cv.put(COLUMN.DEPARTURE.columnName, hotelInvoice.departure)
            cv.put(COLUMN.FACT_KEY.columnName, hotelInvoice.factKey)
            // The result is the new AUTOINCREMENT row id, or -1 if SQLite rejects the insert.
            myDataBase.insert(TABLE, null, cv)
        }
    }

    /**
     * Update a hotel invoice information by its ID
     */
    private fun update(hotelInvoice: HotelInvoice): Boolean {
        Debug.d(TAG, "update() is called $hotelInvoice")
        // Only these columns are rewritten. nb_child, nb_adult and id_note keep the values written
        // at insertion.
        val cv: ContentValues = ContentValues()
        cv.put(COLUMN.RES_NUMBER.columnName, hotelInvoice.resNumber)
        cv.put(COLUMN.CUSTOMER_ID.columnName, hotelInvoice.customerId)
        cv.put(COLUMN.ROOM_NO.columnName, hotelInvoice.roomNo)
        cv.put(COLUMN.INVOICE_TYPE.columnName, hotelInvoice.invoiceType)
        cv.put(COLUMN.CUSTOMER_NAME.columnName, hotelInvoice.customerName)
        cv.put(COLUMN.COMPANY_NAME.columnName, hotelInvoice.companyName)
        cv.put(COLUMN.BOARD_TYPE.columnName, hotelInvoice.boardType)
        cv.put(COLUMN.INVOICE_NUMBER.columnName, hotelInvoice.invoiceNumber)
        cv.put(COLUMN.ARRIVAL.columnName, hotelInvoice.arrival)
        cv.put(COLUMN.DEPARTURE.columnName, hotelInvoice.departure)
        cv.put(COLUMN.FACT_KEY.columnName, hotelInvoice.factKey)
        // Returns true when at least one row with this id was changed, and false when no row
        // matches the id.
        return myDataBase.update(TABLE, cv, "${COLUMN.ID.columnName} = ?", arrayOf(hotelInvoice.id.toString())) > 0
    }


}
