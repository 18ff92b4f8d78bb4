package com.evvador.multipos

import android.content.Context
import android.util.Base64
import com.evvador.utility.Debug
import java.security.KeyFactory
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * TLS context of the multi-POS WebSocket server: the certificate and its PKCS#8 private key are
 * read as PEM from the assets (multipos/cert.pem, multipos/privkey.pem). The clients trust this
 * certificate only (they read the same multipos/cert.pem), so a self-signed one is enough. Null
 * when they can't be read (the server then runs without TLS).
 */
object SSLServerLetsEncryptExample {
    private const val TAG = "SSLServerLetsEncrypt"
    private const val PASSWORD = "multipos"

    fun getContext(context: Context): SSLContext? {
        return try {
            val certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(context.assets.open("multipos/cert.pem")) as X509Certificate
            val key = KeyFactory.getInstance("RSA")
                .generatePrivate(PKCS8EncodedKeySpec(parsePem(context.assets.open("multipos/privkey.pem").bufferedReader().use { it.readText() })))

            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null)
            keyStore.setCertificateEntry("cert-alias", certificate)
            keyStore.setKeyEntry("key-alias", key, PASSWORD.toCharArray(), arrayOf(certificate))

            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keyStore, PASSWORD.toCharArray())

            SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
            null
        }
    }

    private fun parsePem(pem: String): ByteArray {
        val body = pem.lines().filter { it.isNotBlank() && !it.startsWith("-----") }.joinToString("")
        return Base64.decode(body, Base64.DEFAULT)
    }
}
