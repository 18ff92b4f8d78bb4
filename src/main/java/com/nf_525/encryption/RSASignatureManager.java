/*
 * Signs and verifies text with SHA512withRSA, using the key pair held by MyApplication's tracing
 * object. Signatures travel as URL-safe Base64 without line wraps. Both directions delete every
 * space before hashing, so texts that differ only in spaces share a signature.
 */
package com.nf_525.encryption;

import android.content.Context;
import android.util.Base64;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class RSASignatureManager {
    public static final String TAG = "RSASignatureManager";
    public static final String SHA512 = "SHA512withRSA";

    /**
     * Verifies the signature of the message with the public key.
     */
    public static boolean decrypt(String signature, String message) {
        // Returns false on any exception, such as malformed Base64 or a missing key, so a false
        // result does not tell a mismatch apart from an error.
        Debug.d(TAG, "decrypt() is called signature / " + signature);
        Debug.d(TAG, "decrypt() is called text / " + message);

        PublicKey publicKey = MyApplication.getInstance().getTracing().getPublicKey();
        message = message.replace(" ", "");
        try {
            Signature signatureInstance = Signature.getInstance(SHA512);
            signatureInstance.initVerify(publicKey);
            signatureInstance.update(message.getBytes());
            byte[] signatureDecode = Base64.decode(signature, Base64.NO_WRAP | Base64.URL_SAFE);
            return signatureInstance.verify(signatureDecode);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
            return false;
        }
    }

    /**
     * Returns null when signing throws. getBytes uses the platform default charset, which must
     * match the charset used when verifying.
     */
    private static byte[] encrypt(String message, PrivateKey privateKey) {
        Debug.d(TAG, "encrypt() is called message / " + message);
        message = message.replace(" ", "");
        byte[] signatureBytes = null;
        try {
            Signature signatureInstance = Signature.getInstance(SHA512);
            signatureInstance.initSign(privateKey);
            signatureInstance.update(message.getBytes());
            signatureBytes = signatureInstance.sign();
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return signatureBytes;
    }

    /**
     * An exception during signing or Base64 encoding is logged and the empty string is returned,
     * so callers get "" instead of an error.
     */
    public static String _getSignature(Context context, String input) {
        String signature = "";
        PrivateKey privateKey = MyApplication.getInstance().getTracing().getPrivateKey();
        byte[] signatureBytes;
        try {
            signatureBytes = encrypt(input, privateKey);
            signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP | Base64.URL_SAFE);
            Debug.d(TAG, "_getSignature = " + signature);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return signature;
    }

}
