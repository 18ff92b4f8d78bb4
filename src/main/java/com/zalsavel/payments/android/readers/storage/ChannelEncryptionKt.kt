package com.zalsavel.payments.android.readers.storage

import javax.crypto.spec.IvParameterSpec

/**
 * The channel uses AES-CBC with a zero IV; the key check value is the first three bytes of the
 * encrypted zero block.
 */
internal val IV_PARAMETER_SPEC = IvParameterSpec(ByteArray(16))

/**
 * A getter, so each read returns a new zero block that no other caller shares.
 */
internal val KCV_INPUT: ByteArray get() = ByteArray(16)
