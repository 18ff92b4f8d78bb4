package com.norsarel.orderman.sdk.msr;

/**
 * Defines a common functionality between encrypted and non-encrypted sessions.
 */
public interface MSRSession {
    /**
     * Prepares the MSR to start a reading session.
     * The callback will be issued when a read operation is in progress or there is
     * a problem with read.
     */
    void startReading();

    /**
     * Stops the reading.
     */
    void cancelReading();
}
