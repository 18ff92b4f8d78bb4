package com.galvivan.geho.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.NoteTicket
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.galvivan.geho.data.GehoSync

/**
 * Cette classe sert à sauvegarder les requêtes, les réponses et leur synchronisation pour l'invoice
 * Une ligne contient :
 * - ID_GEHO: l'ID Geho
 * - ID_TICKET: l'ID du ticket
 * - REQUEST: la requête envoyée
 * - RESPONSE: la réponse reçue
 * - DATE: la date
 * - SYNCHRONISED: a t'il été synchronisé
 * - TYPE_TRANSFER: le type de transfert
 */
class GehoInvoicesSyncHelper(val ctx: Context, val activity: _MainDatabaseHelper) {

    private val TAG: String = "GehoInvoicesSyncHelper"
    private val TABLE: String = "geho_invoices_sync_v3"

    private val myDataBase : SQLiteDatabase = activity.myDataBase

    private enum class COLUMN(val columnName: String, val type: String) {
        ID_GEHO("ID_GEHO", "INTEGER"),
        REQUEST("REQUEST", "TEXT"),
        RESPONSE("RESPONSE", "TEXT"),
        /**
         * The enum name is SYNCHRONIZED but the stored column name is spelled SYNCHRONISED;
         * queries must use columnName, not the enum name.
         */
        SYNCHRONIZED("SYNCHRONISED", "INTEGER"),
        TYPE_TRANSFER("TYPE_TRANSFER", "TEXT"),
        DATE("DATE", "TEXT"),
        ID_TICKET("id_ticket", "INTEGER"),
    }

    /**
     * Same pattern as the other table: with no IF NOT EXISTS, an existing table raises
     * SQLException, which is caught and logged.
     */
    init {
        try {
            var cq = ""
            for(column in COLUMN.entries) {
                cq += "${column.columnName} ${column.type},"
            }
            cq = cq.removeSuffix(",")

            val userCreateTable = (" CREATE TABLE " + " " + TABLE + "  ( "
                    + cq + ")")
            Debug.e(TAG, userCreateTable)
            myDataBase.execSQL(userCreateTable)
        } catch (se: SQLException) {
            Debug.e(TAG, "SQLException", se)
        }
    }

    /**
     * Insert GehoSync into table
     */
    fun insert(gehoSync: GehoSync): Boolean {
        Debug.d(TAG, gehoSync.toString())
        val cv: ContentValues = ContentValues()
        cv.put(COLUMN.ID_GEHO.columnName, gehoSync.idGeho)
        cv.put(COLUMN.REQUEST.columnName, gehoSync.request)
        cv.put(COLUMN.RESPONSE.columnName, gehoSync.response)
        cv.put(COLUMN.SYNCHRONIZED.columnName, gehoSync.synchronized)
        cv.put(COLUMN.TYPE_TRANSFER.columnName, gehoSync.typeTrasnfer)
        cv.put(COLUMN.DATE.columnName, gehoSync.date)
        cv.put(COLUMN.ID_TICKET.columnName, gehoSync.noteTicketId)
        return myDataBase.insert(TABLE, null, cv) > 0
    }

    /**
     * Récupère une liste de ticket à mettre à jour dont leur synchronisation n'a pas été fait
     */
    @SuppressLint("Range")
    fun getListInvoiceToSync(): MutableList<NoteTicket>? {
        val clause = "${COLUMN.SYNCHRONIZED.columnName} = 0"
        // Ordered by ticket id; a ticket with several unsynchronised rows appears once per row in
        // the result.
        val c = myDataBase.query(TABLE, arrayOf(COLUMN.ID_TICKET.columnName), clause, null, null, null, COLUMN.ID_TICKET.columnName)
        return c.use { if(c.moveToFirst()) {
            val list = mutableListOf<NoteTicket>()
            do {
                MyApplication.getInstance()
                    .getDatabase().noteHelper.get(c.getLong(0))?.let {
                        // Sets idNote from the sync row's ticket id on the fetched ticket.
                        it.idNote = c.getLong(0)
                    list.add(it)
                }
            } while (c.moveToNext())
            list
        } else null }
    }

    /**
     * Change :
     * - le flag de synchronisation pour cette ligne à synchronisé
     * - la colonne REQUEST & RESPONSE
     */
    fun updateTicketSynchronised(idTicket: Long, gehoSync: GehoSync): Boolean {
        val cv: ContentValues = ContentValues()
        cv.put(COLUMN.REQUEST.columnName, gehoSync.request)
        cv.put(COLUMN.RESPONSE.columnName, gehoSync.response)
        cv.put(COLUMN.SYNCHRONIZED.columnName, 1)
        // Marks every row for this ticket as synchronised and overwrites their REQUEST and
        // RESPONSE; true if at least one row matched.
        return myDataBase.update(TABLE, cv, "${COLUMN.ID_TICKET.columnName} = ?", arrayOf(idTicket.toString())) > 0
    }

}
