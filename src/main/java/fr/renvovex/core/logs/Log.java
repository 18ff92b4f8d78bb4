package fr.renvovex.core.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log facade of the library, shared by the desktop and the Android builds: it writes through
 * java.util.logging, which both platforms provide.
 */
public class Log {

    /**
     * One named logger, so levels and handlers set on "fr.renvovex" apply to every call.
     */
    private static final Logger LOGGER = Logger.getLogger("fr.renvovex");

    private Log() {
    }

    public static void trace(String message) {
        // FINEST and FINE fall below the INFO level of the default logging configuration, so these
        // are dropped unless the level is lowered.
        LOGGER.log(Level.FINEST, message);
    }

    public static void debug(String message) {
        LOGGER.log(Level.FINE, message);
    }

    public static void info(String message) {
        LOGGER.log(Level.INFO, message);
    }

    public static void warn(String message) {
        LOGGER.log(Level.WARNING, message);
    }

    public static void warn(String message, Throwable throwable) {
        LOGGER.log(Level.WARNING, message, throwable);
    }

    public static void error(String message) {
        LOGGER.log(Level.SEVERE, message);
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }

    public static void fatal(String message) {
        // java.util.logging has no level above SEVERE, so fatal is SEVERE with a "FATAL " prefix.
        LOGGER.log(Level.SEVERE, "FATAL " + message);
    }

    public static void fatal(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, "FATAL " + message, throwable);
    }
}
