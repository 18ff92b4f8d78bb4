package com.norsarel.orderman.sdk.msr;

import com.norsarel.orderman.sdk.ResourceObserver;

/**
 * The Magnetic Stripe Reader device class.
 */

public final class MSRAdapter {

    /**
     * Every method here throws RuntimeException, so no observer can be registered and no plain or
     * encrypted session can be created.
     */
    public static MSRAdapter getDefaultAdapter() {
        throw new RuntimeException("stub");
    }

    /**
     * Register a resource observer, which gets notified whenever the device becomes available.
     * @param observer The observer
     * @return Registration result.
     */
    public boolean registerObserver(ResourceObserver observer) {
        throw new RuntimeException("stub");
    }

    /**
     * Deregister a resource observer.
     * @return Deregistration result.
     */
    public boolean deregisterObserver(ResourceObserver observer) {
        throw new RuntimeException("stub");
    }

    /**
     * Create a new session.
     * @param callback callback for reporting the create status and data read status.
     * @return new session
     */
    public MSRSession createSession(MSRSessionCallback callback) {
        throw new RuntimeException("stub");
    }

    /**
     * Create a new encrypted session.
     * @param callback callback for reporting the create status and data read status.
     * @param durationMs the number of milliseconds to wait for the AUTH command.
     * @return encrypted session handle
     */
    public MSREncryptedSession createEncryptedSession(int durationMs, MSREncryptedSessionCallback callback) {
        // The parameter order is durationMs first, then callback, which is the reverse of the
        // javadoc's param order.
        throw new RuntimeException("stub");
    }
}
