package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * The readers database, opened on first use.
 */
internal interface DatabaseWrapper {
    /**
     * A null whereClause matches every row; whereArgs fill the ? placeholders in order.
     */
    fun query(table: String, projection: Array<String>, whereClause: String? = null, whereArgs: Array<String>? = null): Cursor?

    fun insert(table: String, contentValues: ContentValues): Long

    fun update(table: String, contentValues: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int
}

/**
 * The lambda is called on every operation, so the database is opened only when it is first used.
 */
internal class DatabaseWrapperImpl(private val database: () -> SQLiteDatabase) : DatabaseWrapper {

    override fun query(table: String, projection: Array<String>, whereClause: String?, whereArgs: Array<String>?): Cursor? =
        database().query(table, projection, whereClause, whereArgs, null, null, null)

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique key is deleted and the new one
     * inserted. The call returns the new row id, or -1 on error.
     */
    override fun insert(table: String, contentValues: ContentValues): Long =
        database().insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

    override fun update(table: String, contentValues: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        database().update(table, contentValues, whereClause, whereArgs)
}
