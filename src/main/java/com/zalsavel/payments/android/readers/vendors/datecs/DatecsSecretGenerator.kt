package com.zalsavel.payments.android.readers.vendors.datecs

/**
 * The app's side of pairing with a Datecs reader: a key agreement, confirmed by values and nonces
 * both sides exchange, that ends in a shared secret.
 */
internal interface DatecsSecretGenerator {
    val publicKey: ByteArray
    val nonce: ByteArray

    fun remotePublicKey(publicKey: ByteArray): Boolean
    fun remoteConfirmValue(value: ByteArray)
    fun validate(pairNonce: ByteArray): Boolean
    fun confirmValue(): ByteArray
    fun confirmCode(): Int
    fun secret(): ByteArray
    fun secretKCV(): ByteArray
}
