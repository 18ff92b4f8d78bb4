package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.storage.KCV_INPUT

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Security

import javax.crypto.KeyAgreement

import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.generators.HKDFBytesGenerator
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.HKDFParameters
import org.spongycastle.crypto.params.KeyParameter
import org.spongycastle.jce.ECNamedCurveTable
import org.spongycastle.jce.interfaces.ECPublicKey
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.jce.spec.ECPublicKeySpec

/**
 * Pairing state for one session: an ECDH P-256 key pair, nonces and confirm values. The members
 * have no synchronization.
 */
internal class DatecsSecretGeneratorImpl : DatecsSecretGenerator {

    /**
     * One key pair per instance, generated on first use.
     */
    private val keyPair by lazy {
        try {
            val parameterSpec = ECNamedCurveTable.getParameterSpec("prime256v1")
            val keyGen = KeyPairGenerator.getInstance("ECDH", "SC")
            keyGen.initialize(parameterSpec)
            return@lazy keyGen.generateKeyPair()
        } catch (e: ClassCastException) {
            throw AssertionError("Unexpected public key type")
        }
    }

    private var remotePublicKey: ByteArray? = null
    private var remoteNonce: ByteArray? = null

    private val ourNonce: ByteArray by lazy {
        return@lazy ByteArray(16).also {
            SecureRandom().nextBytes(it)
        }
    }

    private var remoteConfirmValue: ByteArray? = null

    private var secret: ByteArray? = null

    /**
     * HKDF-SHA256 with an empty salt and info "ENC" derives a 32-byte AES-256 key from the ECDH
     * secret. It is cached once computed.
     */
    private val aesKey: ByteArray by lazy {
        val key = secret ?: throw IllegalStateException("Secret must be generated first")
        val keyDigest = HKDFBytesGenerator(SHA256Digest())
        val keyParams = HKDFParameters(key, ByteArray(0), byteArrayOf('E'.toByte(), 'N'.toByte(), 'C'.toByte()))
        keyDigest.init(keyParams)
        val ret = ByteArray(32)
        keyDigest.generateBytes(ret, 0, 32)
        return@lazy ret
    }

    init {
        // The provider is placed first so the "SC" lookups below resolve to it.
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    private fun createSharedSecret(publicKey: ByteArray): ByteArray {
        val curveSpec = ECNamedCurveTable.getParameterSpec("prime256v1")
        // Throws IllegalArgumentException for bytes that are not a valid point; remotePublicKey()
        // catches this.
        val point = curveSpec.curve.decodePoint(publicKey)
        val publicKeySpec = ECPublicKeySpec(point, curveSpec)

        val factory = KeyFactory.getInstance("ECDH", "SC")
        val keyAgreement = KeyAgreement.getInstance("ECDH")
        keyAgreement.init(keyPair.private)
        keyAgreement.doPhase(factory.generatePublic(publicKeySpec), true)
        return keyAgreement.generateSecret()
    }

    private fun cmacConfirmValue(pkA: ByteArray, pkB: ByteArray, nonce: ByteArray): ByteArray {
        val cmac = CMac(AESEngine())
        cmac.init(KeyParameter(nonce))
        cmac.update(pkA, 0, pkA.size)
        cmac.update(pkB, 0, pkB.size)
        // A single zero byte ends the message after both X coordinates.
        cmac.update(0)
        val ret = ByteArray(16)
        cmac.doFinal(ret, 0)
        return ret
    }

    override val nonce: ByteArray
        get() {
            // The nonce is only handed out after the peer's public key is known.
            remotePublicKey ?: throw IllegalStateException("Pair public key value must be specified first")
            return ourNonce
        }

    override fun validate(pairNonce: ByteArray): Boolean {
        val serverPublicKey = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        // The peer's confirm value uses its own key first and ours second, the reverse of
        // confirmValue().
        val expected = cmacConfirmValue(serverPublicKey, (keyPair.public as ECPublicKey).q.rawXCoord.encoded, pairNonce)
        expected.contentEquals(remoteConfirmValue).let {
            if (it) {
                // The peer's nonce is stored only when the confirm values match, which
                // confirmCode() requires.
                remoteNonce = pairNonce
            }
            return it
        }
    }

    override fun remoteConfirmValue(value: ByteArray) {
        remoteConfirmValue = value
    }

    fun kcv(key: ByteArray): ByteArray {
        require(key.size == 32) { "Invalid key size. Must be 256 bits" }
        val aesKcvBlock = KCV_INPUT
        val kcvContainer = ByteArray(16)
        val aesEngine = AESEngine()
        aesEngine.init(true, KeyParameter(key))
        aesEngine.processBlock(aesKcvBlock, 0, kcvContainer, 0)
        // The key check value is the first 3 bytes of one AES block encryption of KCV_INPUT.
        return kcvContainer.take(3).toByteArray()
    }

    override fun secretKCV(): ByteArray {
        return kcv(aesKey)
    }

    override fun secret(): ByteArray {
        return aesKey
    }

    override val publicKey: ByteArray
        get() {
            val q = (keyPair.public as ECPublicKey).q
            // Compressed SEC1 point: prefix 0x02 for an even Y and 0x03 for an odd Y, followed by
            // the 32-byte X, 33 bytes in total.
            val code = if (q.affineYCoord.encoded.last() % 2 != 0) 0x03 else 0x02
            val pk = ByteArray(33).apply {
                this[0] = code.toByte()
            }
            var n = 0
            // Assumes the X encoding is exactly 32 bytes, so it fills indices 1 to 32.
            q.affineXCoord.encoded.forEach { pk[++n] = it }
            return pk
        }

    override fun remotePublicKey(publicKey: ByteArray): Boolean {
        return try {
            // The secret is set before the key is stored, so a rejected key leaves both unchanged.
            secret = createSharedSecret(publicKey)
            // The prefix byte is dropped, keeping only the X coordinate used in the CMAC inputs.
            remotePublicKey = publicKey.drop(1).toByteArray()
            true
        } catch (exc: IllegalArgumentException) {
            Log.DatecsReaderV2.e("Invalid public key from the unit", exc)
            false
        }
    }

    override fun confirmValue(): ByteArray {
        val clientPublicKey = (keyPair.public as ECPublicKey).q.rawXCoord.encoded
        val serverPublicKey = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        return cmacConfirmValue(clientPublicKey, serverPublicKey, ourNonce)
    }

    private fun cmacConfirmCode(pkA: ByteArray, pkB: ByteArray, nA: ByteArray, nB: ByteArray): Long {
        val cmac = CMac(AESEngine())
        cmac.init(KeyParameter(nA))
        cmac.update(pkA, 0, pkA.size)
        cmac.update(pkB, 0, pkB.size)
        cmac.update(nB, 0, nB.size)
        val ret = ByteArray(16)
        cmac.doFinal(ret, 0)
        // The last 4 CMAC bytes are read as an unsigned big-endian value in the range 0 to 2^32-1.
        return (ret[12].toLong() and 0xff shl 24) or
                (ret[13].toLong() and 0xff shl 16) or
                (ret[14].toLong() and 0xff shl 8) or
                (ret[15].toLong() and 0xff)
    }

    override fun confirmCode(): Int {
        val clientPublicKey = (keyPair.public as ECPublicKey).q.rawXCoord.encoded
        val serverPublicKey = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        val serverNonce = remoteNonce ?: throw IllegalStateException("Remote nonce value must be specified first")
        // Reduced modulo 1000000 to a code of at most six digits, for example 4294967295 gives
        // 967295.
        return (cmacConfirmCode(clientPublicKey, serverPublicKey, ourNonce, serverNonce) % 1000000).toInt()
    }
}
