/*
 * Contract for symmetric encryption of reader channel data: a key check value, the key size, and
 * offset-based encrypt and decrypt into a caller-supplied buffer.
 */
package com.zalsavel.payments.android.readers.storage

import java.io.IOException

interface ChannelEncryption
{
	val kcv: ByteArray
	val keySize: Int
	@Throws(IOException::class) fun decrypt(input: ByteArray, inputOffset: Int = 0, inputSize: Int = input.size - inputOffset, out: ByteArray, outOffset: Int = 0)
	@Throws(IOException::class) fun encrypt(input: ByteArray, inputOffset: Int = 0, inputSize: Int = input.size - inputOffset, out: ByteArray, outOffset: Int = 0)
}
