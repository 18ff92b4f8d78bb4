/*
 * Maps reader tags to key store aliases and wraps any key found in ChannelEncryptionImpl.
 * Subclasses decide how keys are saved, read and deleted.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGenerator
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGeneratorImpl
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey

internal abstract class EncryptionKeysStorageBase(val keyStore: KeyStore) : EncryptionKeysStorage
{
	// Returns a new generator on every call.
	override fun secretGenerator(): DatecsSecretGenerator = DatecsSecretGeneratorImpl()

	abstract fun addKey(alias: String, key: ByteArray)
	@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
	abstract fun deleteKey(alias: String)
	abstract fun getKey(alias: String): SecretKey?

	override fun encryption(tag: String): ChannelEncryption? = getKey("$tag:KEY")?.let { ChannelEncryptionImpl(it) }
	// Each tag maps to the alias made of the tag plus :KEY, so r1 becomes r1:KEY. encryption, add
	// and remove all use this alias, and encryption returns null when no key is stored under it.
	override fun add(tag: String, key: ByteArray) = addKey("$tag:KEY", key)
	@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
	override fun remove(tag: String) = deleteKey("$tag:KEY")
}
