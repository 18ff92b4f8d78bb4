/*
 * Declares listing, disabling and replacing of stored card readers by tag. Its companion owns the
 * readers table's schema.
 */
package com.zalsavel.payments.android.readers.storage

import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.CardReaderInfo

internal interface ReadersStorage
{
	fun query(): List<Pair<String, CardReaderInfo>>
	fun disable(tag: String): Boolean
	fun replace(tag: String, info: CardReaderInfo)

	companion object : Storage.Helper
	{
		fun create(db: DatabaseWrapper): ReadersStorage = ReadersStorageImpl(db)
		override fun onCreate(db: SQLiteDatabase) {
			// Replacement on a duplicate tag keeps one row per reader. removed starts at 0, and
			// ble_version is the only column that may be null.
			db.execSQL("""CREATE TABLE readers (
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
""")
		}

		override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		}
	}
}
