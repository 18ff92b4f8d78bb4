package com.norsarel.orderman.sdk.msr;

/**
 * Callback interface for an encrypted MSR session.
 */
public interface MSREncryptedSessionCallback extends MSRCallback {

    /**
     * The session has been created (or has failed to be created).
     * @param status Session creation status.
     */
    void onSessionCreated(int status);

    /**
     * The callback that is issued when the MSR device starts emitting the encrypted magnetic
     * stripe data. The encryption parameters are supplied.
     * @param encryptionKey The encryption key.
     * @param initVector The initialization vector.
     * @param nonce Number that was used in the encryption of the track data.
     * @param mac Authentication tag (MAC) derived from the encryption process.
     */
    void onEncryptionParams(byte[] encryptionKey, byte[] initVector, byte[] nonce, byte[] mac);

    /**
     * Called when the authentication has been completed.
     */
    void onAuthDone();
}
