package com.sylavex;

/**
 * The byte link to the payment terminal.
 */
public interface MessageSource {

    /** Reads up to len bytes into buf at off, waiting up to timeoutMs; 0 on timeout, -1 when the link is broken. */
    int read(byte[] buf, int off, int len, int timeoutMs);

    /** Writes len bytes of buf; returns the count written, or -1 when the link is broken. */
    int write(byte[] buf, int len);

    /**
     * Drops bytes already received but not yet read.
     */
    void clearInput();

    /**
     * Whether bytes arrive within timeoutMs.
     */
    boolean isDataAvailable(int timeoutMs);
}
