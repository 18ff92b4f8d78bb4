/*
 * Encrypts and decrypts reader channel data with AES in CBC mode without padding, using one Cipher
 * that is built on first use and shared by all calls. Each operation re-initialises that cipher
 * with the key and IV_PARAMETER_SPEC while holding a lock, so calls do not depend on each other.
 * The kcv is produced by the same key and cipher.
 */
package com.zalsavel.payments.android.readers.storage

import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKey

internal class ChannelEncryptionImpl(private val key: SecretKey) : ChannelEncryption
{
	// A Cipher keeps state between init and doFinal, so every user locks on this Lazy for the
	// whole pair.
	private val cipher = lazy { Cipher.getInstance("AES/CBC/NoPadding") }
	override val keySize: Int
		get() = 16

	// Key check value: first three bytes of the encrypted KCV_INPUT
	override val kcv: ByteArray
		get() = synchronized(cipher) {
			cipher.value.run {
				init(Cipher.ENCRYPT_MODE, key, IV_PARAMETER_SPEC)
				doFinal(KCV_INPUT)
			}
		}.take(3).toByteArray()

	// With NoPadding, inputSize must be a multiple of 16. For example, 32 bytes work, but 20 bytes
	// raise IllegalBlockSizeException, which is rethrown as IOException.
	override fun decrypt(input: ByteArray, inputOffset: Int, inputSize: Int, out: ByteArray, outOffset: Int) {
		try {
			synchronized(cipher) {
				cipher.value.apply {
					init(Cipher.DECRYPT_MODE, key, IV_PARAMETER_SPEC)
					doFinal(input, inputOffset, inputSize, out, outOffset)
				}
			}
		} catch (e: IllegalStateException) {
			throw IOException("Error decrypting command", e)
		} catch (e: GeneralSecurityException) {
			throw IOException("Error decrypting command", e)
		}
	}

	override fun encrypt(input: ByteArray, inputOffset: Int, inputSize: Int, out: ByteArray, outOffset: Int) {
		try {
			synchronized(cipher) {
				cipher.value.apply {
					init(Cipher.ENCRYPT_MODE, key, IV_PARAMETER_SPEC)
					doFinal(input, inputOffset, inputSize, out, outOffset)
				}
			}
		} catch (e: IllegalStateException) {
			throw IOException("Error encrypting command", e)
		} catch (e: GeneralSecurityException) {
			throw IOException("Error encrypting command", e)
		}
	}
}
