package com.sylavex;

/**
 * Defaults of the client.
 */
public final class Defaults {
    /** Timeout of a web service call, in ms. */
    public static int timeout = 30000;
    /** Number of the next request sent to the server. */
    public static int serviceSequenceNumber = 1;

    /**
     * No instances; the values are static and shared by the whole process.
     */
    private Defaults() {
    }
}
