/*
 * Declares lookup and saving of reader configurations keyed by tag, user id, user info hash and
 * API level. Its companion owns the configuration table's schema through the create and upgrade
 * hooks.
 */
package com.zalsavel.payments.android.readers.storage

import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

internal interface ConfigurationStorage
{
	fun get(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderConfiguration?
	fun store(tag: String, userId: String, userInoHash: String, apiLevel: Int, configuration: ReaderConfiguration)
	companion object : Storage.Helper
	{
		fun create(db: DatabaseWrapper): ConfigurationStorage = ConfigurationStorageImpl(db)
		override fun onCreate(db: SQLiteDatabase) {
			// Because tag is UNIQUE ON CONFLICT REPLACE, inserting a row for an existing tag
			// replaces the old row, so at most one configuration is kept per tag.
			db.execSQL("""CREATE TABLE configuration (
     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,
     user_id TEXT NOT NULL,
     user_info_hash TEXT NOT NULL,
     planet_api_level NUMERIC NOT NULL,
     update_time NUMERIC NOT NULL,
     software_version TEXT NOT NULL,
     firmware_version TEXT NOT NULL,
     software_update NUMERIC NOT NULL,
     pin_by_pass NUMERIC NOT NULL,
     commands BLOB NOT NULL
)
""")
		}
		override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
			// Databases older than version 3 lose their stored configurations: the table is
			// dropped and rebuilt with the current columns. Databases at version 3 or later are
			// left unchanged.
			if (oldVersion < 3) {
				db.execSQL("DROP TABLE configuration")
				db.execSQL("""CREATE TABLE configuration (
     tag TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,
     user_id TEXT NOT NULL,
     user_info_hash TEXT NOT NULL,
     planet_api_level NUMERIC NOT NULL,
     update_time NUMERIC NOT NULL,
     software_version TEXT NOT NULL,
     firmware_version TEXT NOT NULL,
     software_update NUMERIC NOT NULL,
     pin_by_pass NUMERIC NOT NULL,
     commands BLOB NOT NULL
)
""")
			}
		}
	}
}
