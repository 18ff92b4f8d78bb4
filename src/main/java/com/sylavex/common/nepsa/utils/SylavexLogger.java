package com.sylavex.common.nepsa.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one logger of the Nepting client; it logs warnings and errors.
 */
public final class SylavexLogger {
    public static final Logger sylavexLogger = Logger.getLogger("com.sylavex");

    static {
        // Set once at class load; INFO and finer messages are dropped.
        sylavexLogger.setLevel(Level.WARNING);
    }

    private SylavexLogger() {
    }
}
