/*
 * Keeps AES channel keys in the Android key store, which persists entries by itself, so no file is
 * written here.
 */
package com.zalsavel.payments.android.readers.storage

import android.os.Build
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import androidx.annotation.RequiresApi
import java.security.KeyStore
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

@RequiresApi(Build.VERSION_CODES.M)
internal class EncryptionKeysStorageV23 : EncryptionKeysStorageBase(KeyStore.getInstance("AndroidKeyStore"))
{
	init {
		// The Android key store must be loaded, with null, before any entry is used.
		keyStore.load(null)
	}

	/**
	 * The protection matches ChannelEncryptionImpl's AES/CBC/NoPadding. Turning off randomized
	 * encryption lets encryption run with a caller-supplied IV, which the Android key store
	 * otherwise rejects.
	 */
	@RequiresApi(Build.VERSION_CODES.M)
	override fun addKey(alias: String, key: ByteArray) = keyStore
		.setEntry(
			alias,
			KeyStore.SecretKeyEntry(SecretKeySpec(key, "AES")),
			KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.setRandomizedEncryptionRequired(false)
				.build()
		)

	@RequiresApi(Build.VERSION_CODES.M)
	override fun deleteKey(alias: String) {
		keyStore.deleteEntry(alias)
	}

	@RequiresApi(Build.VERSION_CODES.M)
	override fun getKey(alias: String): SecretKey? = (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry?)?.secretKey
}
