/*
 * Keeps AES keys in a password-protected key store saved as a file in the app's files directory.
 * The file is loaded once at construction, and every add or delete rewrites the whole file.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStore.PasswordProtection
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

internal class EncryptionKeysStorageV14(context: Context, private val password: String, keyStore: KeyStore) : EncryptionKeysStorageBase(keyStore)
{
	private val keychainFile = File(context.filesDir, "datecs-reader.keychain")

	init {
		val loaded = if (keychainFile.exists()) {
			try {
				keyStore.load(FileInputStream(keychainFile), password.toCharArray())
				true
			} catch (e: IOException) {
				// A file that fails to load, for example because of a wrong password, is deleted
				// and replaced by an empty store, so all earlier keys are lost.
				try {
					keychainFile.delete()
				} catch (e: IOException) {
				}
				false
			}
		} else {
			false
		}
		if (!loaded) {
			// load(null) creates an empty store; a KeyStore must be loaded before entries can be
			// set or read.
			keyStore.load(null)
		}
	}

	override fun addKey(alias: String, key: ByteArray) {
		keyStore.setEntry(
			alias,
			KeyStore.SecretKeyEntry(SecretKeySpec(key, "AES")),
			PasswordProtection(password.toCharArray())
		)
		keyStore.store(FileOutputStream(keychainFile), password.toCharArray())
	}

	override fun deleteKey(alias: String) {
		keyStore.deleteEntry(alias)
		keyStore.store(FileOutputStream(keychainFile), password.toCharArray())
	}

	/**
	 * An alias with no entry yields null.
	 */
	override fun getKey(alias: String): SecretKey? =
		(keyStore.getEntry(alias, PasswordProtection(password.toCharArray())) as KeyStore.SecretKeyEntry?)?.secretKey
}
