/*
 * Groups the four stores the reader code uses behind one interface; create builds the
 * SQLite-backed StorageImpl, and Helper is the pair of schema hooks each table owner supplies to
 * it.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase

internal interface Storage {
    companion object {
        fun create(context: Context, password: String): Storage {
            return StorageImpl(context, password)
        }
    }

    val update: UpdateStorage
    val readers: ReadersStorage
    val configuration: ConfigurationStorage
    val encryptionKeys: EncryptionKeysStorage

    interface Helper {
        fun onCreate(db: SQLiteDatabase)
        fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    }
}
