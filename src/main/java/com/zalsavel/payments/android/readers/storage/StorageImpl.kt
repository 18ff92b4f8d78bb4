/*
 * Opens the readers-data.db SQLite file at schema version 3 and builds each store lazily on first
 * access. Readers and configuration share this database through wrappers that are given
 * getWritableDatabase as a function, while update and encryption key storage are built from the
 * context and password instead. On creation or upgrade, the open helper forwards to the readers
 * hooks and then the configuration hooks.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class StorageImpl(private val context: Context, private val password: String) :
    SQLiteOpenHelper(context, "readers-data.db", null, 3), Storage {

    override val update: UpdateStorage by lazy { UpdateStorage.create(context) }

    override val readers: ReadersStorage by lazy {
        ReadersStorage.create(
            DatabaseWrapperImpl(
                ::getWritableDatabase
            )
        )
    }

    override val configuration: ConfigurationStorage by lazy {
        ConfigurationStorage.create(DatabaseWrapperImpl(::getWritableDatabase))
    }

    override val encryptionKeys: EncryptionKeysStorage by lazy {
        EncryptionKeysStorage.create(context, password)
    }

    override fun onCreate(db: SQLiteDatabase) {
        ReadersStorage.onCreate(db)
        ConfigurationStorage.onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ReadersStorage.onUpgrade(db, oldVersion, newVersion)
        ConfigurationStorage.onUpgrade(db, oldVersion, newVersion)
    }
}
