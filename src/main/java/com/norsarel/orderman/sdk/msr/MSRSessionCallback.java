package com.norsarel.orderman.sdk.msr;

/**
 * Callback interface for an unencrypted MSR session.
 */
public interface MSRSessionCallback extends MSRCallback {
    /**
     * The session has been created (or has failed to be created).
     * @param status Session creation status.
     */
    void onSessionCreated(int status);
}
