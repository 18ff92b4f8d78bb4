/*
 * Keeps card reader records in the SQLite readers table. replace writes a CardReaderInfo as one
 * row keyed by tag. query rebuilds the tag and info pairs of rows not marked removed. disable
 * marks a row removed without deleting it. The companion supplies the table schema through
 * Storage.Helper for the open helper to run, and model, color and capability values are converted
 * through their own serialize and decode methods.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

/**
 * The columns query reads, in the order of its indexes.
 */
private val PROJECTION = arrayOf(
    "tag", "name", "model", "color", "serial", "pa_version_code", "pa_version_name", "fw_version", "ble_version", "hw_capabilities"
)

internal class ReadersStorageImpl(private val db: DatabaseWrapper) : ReadersStorage {
    companion object : Storage.Helper {

        @JvmStatic
        override fun onCreate(db: SQLiteDatabase) {
            // The tag column is unique with ON CONFLICT REPLACE, so a second insert for the same
            // tag replaces the old row instead of failing; removed defaults to 0, and ble_version
            // is the only nullable column.
            db.execSQL(
                """CREATE TABLE readers (
     tag TEXT UNIQUE ON CONFLICT REPLACE NOT NULL,
     removed NUMERIC NOT NULL DEFAULT(0),
     name TEXT NOT NULL,
     model NUMERIC NOT NULL,
     color NUMERIC NOT NULL,
     serial TEXT NOT NULL,
     pa_version_code NUMERIC NOT NULL,
     pa_version_name TEXT NOT NULL,
     fw_version TEXT NOT NULL,
     ble_version TEXT,
     hw_capabilities NUMERIC NOT NULL
)
"""
            )
        }

        /**
         * Nothing is migrated for the readers table when the database version rises.
         */
        @JvmStatic
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    override fun query(): List<Pair<String, CardReaderInfo>> {

        return db.query(
            table = "readers",
            projection = PROJECTION,
            whereClause = "removed = 0"
        ).use { cursor ->
            generateSequence {
                // Yields the same cursor once per remaining row and ends the sequence when
                // moveToNext fails or the cursor is null, so a null cursor gives an empty list.
                when {
                    cursor?.moveToNext() == true -> cursor
                    else -> null
                }
            }
                .mapNotNull {
                    // Column indexes follow the order of PROJECTION
                    val model = ReaderModel.CREATOR.deserialize(it.getInt(2))
                    // A row whose stored model code does not deserialize is dropped from the
                    // result rather than failing the whole query.
                    if (model != null) {
                        val capabilities =
                            ReaderCapabilities.decodeFromInt(it.getLong(9))
                        val software =
                            ReaderSoftwareInfo(
                                it.getLong(5),
                                it.getString(6),
                                it.getString(7),
                                bluetoothVersion = it.getString(8)
                            )
                        val color = ReaderColor.CREATOR.deserialize(it.getInt(3))

                        val info = CardReaderInfo(
                            model,
                            it.getString(1),
                            color,
                            it.getString(4),
                            capabilities,
                            software
                        )
                        it.getString(0) to info
                    } else {
                        null
                    }
                }.toList()
        }
    }

    // Writes every column and sets removed back to 0, so replacing a tag that was disabled makes
    // it visible to query again.
    override fun replace(tag: String, info: CardReaderInfo) {
        val values = ContentValues()
        values.put("tag", tag)
        values.put("name", info.name)
        values.put("removed", 0)
        values.put("model", info.model.serialize())
        values.put("color", info.color.serialize())
        values.put("serial", info.serial)
        values.put("pa_version_code", info.software.softwareVersionCode)
        values.put("pa_version_name", info.software.softwareVersionName)
        values.put("fw_version", info.software.firmwareVersion)
        values.put("ble_version", info.software.bluetoothVersion)
        values.put("hw_capabilities", info.capabilities.encodeToLong())
        db.insert(table = "readers", contentValues = values)
    }

    // Soft delete: returns true when at least one row with this tag was updated, and false when
    // the tag is unknown.
    override fun disable(tag: String): Boolean {
        val values = ContentValues()
        values.put("removed", 1)
        return db.update(
            table = "readers",
            contentValues = values,
            whereClause = "tag = ?",
            whereArgs = arrayOf(tag)
        ) != 0
    }
}
