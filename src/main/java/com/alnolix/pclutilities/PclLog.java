package com.alnolix.pclutilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The PCL log: each message goes to logcat and, when logging is on, to the log listener that
 * PclLogManager holds (a file or logcat capture).
 */
public class PclLog {

    /** Log levels, after the android.util.Log priorities. */
    public enum Level {
        /**
         * The order follows the Log priorities, so compareTo ranks severity.
         */
        VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT;

        /** The level of an android.util.Log priority; an unknown priority is VERBOSE. */
        public static Level getLevel(int priority) {
            // VERBOSE and any unknown priority both give VERBOSE.
            switch (priority) {
                case android.util.Log.DEBUG: return DEBUG;
                case android.util.Log.INFO: return INFO;
                case android.util.Log.WARN: return WARN;
                case android.util.Log.ERROR: return ERROR;
                case android.util.Log.ASSERT: return ASSERT;
                default: return VERBOSE;
            }
        }
    }

    /** One logged message. */
    public static class Log {
        private final String tag;
        private final Date date;
        private final Level level;
        private final String msg;

        public Log(String tag, Date date, Level level, String msg) {
            this.tag = tag;
            this.date = date;
            this.level = level;
            this.msg = msg;
        }

        public String getTag() {
            return tag;
        }

        /** One line: date, level letter, tag and message. */
        @Override
        public String toString() {
            // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
            // The letter is the first one of the level name: DEBUG gives D, ASSERT gives A.
            return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT).format(date) + " " + level.name().charAt(0) + "/" + tag + ": " + msg;
        }
    }

    /** Where the messages go; PclLogManager loads it before each message and removes it when replaced. */
    public abstract static class Listener {
        /**
         * These are package-private hooks with empty defaults, so subclasses outside this package
         * cannot override them.
         */
        void load() {
        }

        /**
         * May throw InterruptedException, so a listener is allowed to block.
         */
        public abstract void onLogEvent(Log log) throws InterruptedException;

        void remove() {
        }
    }

    private PclLog() {
    }

    public static void d(String tag, String msg) {
        // Logcat is written first, then the manager. The Date is taken at the call, so a listener
        // sees when the message was logged and not when it was written. i, w and e follow the same
        // order.
        android.util.Log.d(tag, msg);
        PclLogManager.log(android.util.Log.DEBUG, tag, msg, new Date());
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        PclLogManager.log(android.util.Log.INFO, tag, msg, new Date());
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        PclLogManager.log(android.util.Log.WARN, tag, msg, new Date());
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        PclLogManager.log(android.util.Log.ERROR, tag, msg, new Date());
    }
}
