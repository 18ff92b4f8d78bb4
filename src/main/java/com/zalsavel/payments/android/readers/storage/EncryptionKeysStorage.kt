/*
 * Declares per-tag storage of AES channel keys and chooses the backing key store by Android
 * version.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.android.commons.util.info
import android.content.Context
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGenerator
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException

internal interface EncryptionKeysStorage
{
	fun secretGenerator(): DatecsSecretGenerator

	fun encryption(tag: String): ChannelEncryption?
	fun add(tag: String, key: ByteArray)
	@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
	fun remove(tag: String)

	companion object {
		// Marshmallow and later use the Android key store, which ignores context and password.
		// Older versions use a BouncyCastle key store saved to a file and protected by that
		// password.
		fun create(context: Context, password: String): EncryptionKeysStorage =
			if (Platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
				EncryptionKeysStorageV23()
			} else {
				EncryptionKeysStorageV14(context, password, KeyStore.getInstance("BouncyCastle"))
			}
	}
}
