package com.norsarel.orderman.sdk;

/**
 * Logging configuration support.
 */

public final class Logging
{
    //
    // This action is broadcast whenever the logging configuration changes.
    //
    public static final String ACTION_LOGGING_CHANGED = "com.orderman.rubicon.settings.LOGGING_CHANGE";

    //
    // This extra field defines the source of the action described above.
    //
    public static final String EXTRA_SOURCE = "source";

    /**
     * The constructor and both static methods throw RuntimeException, so logging can be neither
     * read nor changed through this class.
     */
    public Logging() {
        throw new RuntimeException("stub");
    }

    public static boolean isEnabled() {
        throw new RuntimeException("stub");
    }

    public static void enable(boolean enabled) {
        throw new RuntimeException("stub");
    }
}
