/*
 * Keeps log entries in an in-memory buffer and writes them in batches through a content provider,
 * and sends each call to logcat as well. The static logging methods build a row in writeLog and
 * add it to the shared LOG_STORE list under its lock. Once the list reaches sStoreSize they call
 * flushLogs, which gives the drained rows to a single-thread executor that retries bulkInsert.
 * initialize must run first, from the application's onCreate: it keeps the context, flushes on
 * activity pause, resizes the buffer on memory pressure, and installs a crash handler that drains
 * the buffer before passing the crash on. If inserts keep failing, or package info can't be read,
 * persistence turns off and later calls reach only logcat.
 */
package com.solralio.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * All state is static and shared by every thread, so there is one buffer and one configuration per
 * process.
 */
public final class Log {
    private static final int LARGE_STORE_SIZE = 100;
    public static final int SMALL_STORE_SIZE = 10;

    private static final int APP_WRITE_OK = 0;
    public static final int APP_IGNORED = 99;
    /**
     * Subtracted from the APP_* priorities before a row is stored, so APP_EMERGENCY (100) is
     * stored as 0 and APP_DEBUG (107) as 7. These values never collide with the android.util.Log
     * levels, which println also accepts.
     */
    private static final int APP_PRIORITY_CONVERSION_AMOUNT = 100;
    public static final int APP_EMERGENCY = 100;
    public static final int APP_ALERT = 101;
    public static final int APP_CRITICAL = 102;
    public static final int APP_ERROR = 103;
    public static final int APP_WARNING = 104;
    public static final int APP_NOTICE = 105;
    public static final int APP_INFO = 106;
    public static final int APP_DEBUG = 107;
    public static final String APP_LOG_INITIALIZED_MESSAGE = "Log Initialized";

    private static final String APP_EMERGENCY_STRING = "APP_EMERGENCY";
    private static final String APP_ALERT_STRING = "APP_ALERT";
    private static final String APP_CRITICAL_STRING = "APP_CRITICAL";
    private static final String APP_ERROR_STRING = "APP_ERROR";
    private static final String APP_WARNING_STRING = "APP_WARNING";
    private static final String APP_NOTICE_STRING = "APP_NOTICE";
    private static final String APP_INFO_STRING = "APP_INFO";
    private static final String APP_DEBUG_STRING = "APP_DEBUG";

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ':00'";
    /**
     * SimpleDateFormat is not thread-safe, and the log is called from any thread, so each thread
     * gets its own instance.
     */
    public static final ThreadLocal<DateFormat> LOG_DATETIME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(DATE_PATTERN);
        }
    };

    public static final String COL_APP_NAME = "appName";
    public static final String COL_APP_VERSION = "appVersion";
    public static final String COL_PRIORITY = "priority";
    public static final String COL_MESSAGE_TYPE = "messageType";
    public static final String COL_TAG = "tag";
    public static final String COL_MESSAGE = "message";
    public static final String COL_TIME = "time";

    /* Providers info */
    public static final String PROVIDER_NAME = "com.solralio.utilities";
    public static final int PROVIDER_VERSION = 3;
    public static final String URL = "content://" + PROVIDER_NAME + "/logs";
    public static final Uri CONTENT_URI = Uri.parse(URL);
    public static final Uri INSERT_SUCCESS_URI = Uri.parse(URL + "/success");
    public static final Uri INSERT_FAILED_URI = Uri.parse(URL + "/failed");

    /**
     * With PROVIDER_VERSION 3 this ends in "logs_v3", so changing the version also changes both
     * MIME types the provider reports.
     */
    public static final String LOGS_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.solralio.utilities.logs_v" + PROVIDER_VERSION;
    public static final String LOG_MIME_TYPE = "vnd.android.cursor.item/vnd.com.solralio.utilities.logs_v" + PROVIDER_VERSION;

    public static final String STUB_COL_COUNT = "count";

    private static boolean sIsInitialized = false;
    private static boolean sShouldPersistLogs = true;
    private static String sAppName = null;
    private static String sAppVersion = null;
    /**
     * sStoreSize is the flush threshold in effect now, and sTargetStoreSize is the size the caller
     * asked for. MemoryHandler lowers the first under heavy memory pressure and later sets it back
     * to the second.
     */
    private static int sStoreSize = LARGE_STORE_SIZE;
    private static int sTargetStoreSize = LARGE_STORE_SIZE;
    private static Context sAppContext;
    /* Application used to track activity lifecycle */
    private static Application sApplication;
    /* Default handler that was set before this log took over */
    private static Thread.UncaughtExceptionHandler sPreviousHandler;

    /**
     * Static fields initialize in textual order, so sStoreSize must stay declared above this line
     * for the initial capacity to be 100. Every read or change of the list's contents is meant to
     * hold its monitor.
     */
    private static final ArrayList<ContentValues> LOG_STORE = new ArrayList<>(sStoreSize);

    /**
     * A single thread makes batches insert one at a time, in the order flushLogs queued them, and
     * keeps the retry sleeps off the caller's thread.
     */
    private static final Executor FLUSH_LOGS_EXECUTOR = Executors.newSingleThreadExecutor();

    private static final ActivityLifecycleHandler ACTIVITY_LIFECYCLE_HANDLER = new ActivityLifecycleHandler();
    private static final MemoryHandler MEMORY_HANDLER = new MemoryHandler();

    /**
     * Caller needs to override {@link Application#onCreate()} and call this
     * method before any log statements.
     * @param application Application reference from within override application Application.class
     * @return true if initialized, false if failed to configure
     */
    public static boolean initialize(Application application) {
        // A second call after a successful one changes nothing and returns true, so the callbacks
        // and the crash handler are registered only once.
        if(!sIsInitialized) {
            sApplication = application;
            // Must be set before configureDefaults runs, because that method reads the package
            // name and version through this context.
            sAppContext = application.getApplicationContext();

            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_HANDLER);

            sApplication.registerComponentCallbacks(MEMORY_HANDLER);

            // A repeated initialize finds this log's own handler, which must not become the
            // previous one.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler)) {
                sPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            // The handler is set here before configuration is checked, so crashes are caught even
            // if persistence ends up off.
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

            if (Log.configureDefaults()) {
                // The notice is queued and flushed at once, so one row reaches the provider on
                // every successful initialize. writeLog does not check sIsInitialized, so this
                // works before the flag is set.
                writeLog(Log.APP_NOTICE, "APP_NOTICE", "Log", Log.APP_LOG_INITIALIZED_MESSAGE);
                Log.flushLogs();
                sIsInitialized = true;
            } else {
                sIsInitialized = false;
            }
        }

        return sIsInitialized;
    }

    /**
     * Sets the queue size only after the plain initialize succeeds. On failure the requested size
     * is not applied.
     */
    public static boolean initialize(Application application, int targetStoreSize) {
        if (initialize(application)) {
            updateQueueSize(targetStoreSize);
            sIsInitialized = true;
        } else {
            sIsInitialized = false;
        }
        return sIsInitialized;
    }

    /**
     * Clamps the requested size: 0 picks the default 100, any value below 10 (negatives too)
     * becomes 10, and anything else is kept. For example 5 gives 10 and 250 gives 250. Both the
     * target and the live threshold change, so the new size applies to the next write.
     */
    public static void updateQueueSize(int targetStoreSize) {
        if (targetStoreSize == 0) {
            sTargetStoreSize = LARGE_STORE_SIZE;
        } else if (targetStoreSize < 10) {
            sTargetStoreSize = 10;
        } else {
            sTargetStoreSize = targetStoreSize;
        }
        sStoreSize = sTargetStoreSize;
    }

    /**
     * When inserting a bulk of values at a time the log needs access to the current context.
     * This works very similar to the auto initialization but can be set by the caller
     * along with the callers context.
     */
    public static void setAppContext(Context context) {
        // Only fills an empty context, so a context already set by initialize is never replaced.
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
    }

    /**
     * Try to configure logs, assigning sAppName and sAppVersion with package name and version and sets sShouldPersistLogs
     * @return always true
     */
    private static boolean configureDefaults() {
        boolean configured = false;
        // Package info is looked up only while the name or version is still unknown. Once both are
        // set, for example by configureDefaults(String, String), every later call takes the cheap
        // branch.
        if (sAppVersion == null || sAppName == null) {
            if (sAppContext == null) {
                android.util.Log.e(Log.class.getName(), "Unable configure logs! Context is null! Make sure that logs configured correctly");
            } else {
                try {
                    String packageName = sAppContext.getPackageName();
                    // Flags 0 asks only for basic PackageInfo, which is enough to read
                    // versionName.
                    PackageInfo packageInfo = sAppContext.getPackageManager().getPackageInfo(packageName, 0);
                    configureDefaults(packageName, packageInfo.versionName);
                    configured = true;
                } catch (PackageManager.NameNotFoundException | NullPointerException  e) {
                    android.util.Log.e(Log.class.getName(), "Unknown Package.", e);
                }
            }
        } else {
            configured = true;
        }
        // A failed lookup turns persistence off. writeLog checks shouldPersistLogs before calling
        // here, so after that no later call retries the lookup.
        Log.setShouldPersistLogs(configured);
        return true;
    }

    /**
     * Setting both values to non-null strings skips the PackageManager lookup. A null in either
     * keeps the lookup active on the next write.
     */
    public static void configureDefaults(String appName, String appVersion) {
        Log.sAppName = appName;
        Log.sAppVersion = appVersion;
    }

    public static boolean isInitialized() {
        return sIsInitialized;
    }

    private static void setShouldPersistLogs(boolean shouldPersistLogs) {
        Log.sShouldPersistLogs = shouldPersistLogs;
    }

    public static boolean shouldPersistLogs() {
        return sShouldPersistLogs;
    }

    public static void flushLogs() {
        // Without a context there is no content resolver to insert through, so entries stay
        // buffered until a later flush finds one.
        if (shouldPersistLogs() && sAppContext != null) {
            synchronized (LOG_STORE) {
                // Copies every buffered row and then empties the buffer while still holding the
                // lock. A row added by another thread during this can't be lost or sent twice. The
                // copy is what the background task receives, so later writes don't affect it.
                List<ContentValues> logsPart = new ArrayList<>(LOG_STORE.subList(0, LOG_STORE.size()));
                LOG_STORE.removeAll(logsPart);
                // A task is queued even when the buffer was empty, and run then returns without
                // doing anything.
                FLUSH_LOGS_EXECUTOR.execute(new FlushLogsTask(logsPart.toArray(new ContentValues[0])));
            }
        }
    }

    /**
     * Sends one batch to the provider, trying up to three times. The rows are dropped after the
     * last attempt whether or not it succeeded.
     */
    private static class FlushLogsTask implements Runnable {

        private ContentValues[] mContentValues;

        FlushLogsTask(ContentValues[] contentValues) {
            mContentValues = contentValues;
        }

        @Override
        public void run() {
            if (mContentValues != null && mContentValues.length > 0) {
                for (int i = 0; i < 3; i++) {
                    try {
                        // A result above zero counts as success and ends the retries. A zero
                        // result or an IllegalArgumentException falls through to the pause and the
                        // next attempt.
                        if (sAppContext.getContentResolver().bulkInsert(CONTENT_URI, mContentValues) > 0) {
                            break;
                        }
                    } catch (IllegalArgumentException e) {
                        // Goes to logcat only through expandLog, not through writeLog, so a
                        // failure to persist doesn't queue more rows to persist.
                        Log.expandLog(android.util.Log.WARN, "Log", "Unable to persist the logs.", e);
                    }
                    try {
                        // A one-second pause between attempts, so a failing batch holds the flush
                        // thread for about three seconds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                    // After the third failed attempt, persistence is turned off for the whole
                    // process. writeLog then stops queueing, and flushLogs stops sending.
                    if (i == 2) {
                        Log.setShouldPersistLogs(false);
                    }
                }
            }
        }
    }

    /**
     * General logging method
     * Queues a log entry to be persisted through the content provider
     * @param priority The types here are found as **Log.APP_DEBUG** and **Log.APP_ERROR**
     * @param messageType The types here are found in Log as **Log.APP_DEBUG_STRING** and **Log.APP_ERROR_STRING**
     * @param tag String related to the location in your code similar to {@link Activity} or Application.
     * @param message Details that are persisted with the log entry
     */
    private static int writeLog(int priority, String messageType, String tag, String message) {
        return writeLog(priority, messageType, tag, message, null);
    }

    /**
     * Appends the stack trace to the stored message, separated by ":". The row gets the current
     * app name, version and a timestamp in DATE_PATTERN. Callers get APP_WRITE_OK both when the
     * row is queued and when persistence is off.
     */
    private static int writeLog(int priority, String messageType, String tag, String message, Throwable throwable) {
        if (shouldPersistLogs() && configureDefaults()) {
            priority -= APP_PRIORITY_CONVERSION_AMOUNT;
            Date now = new Date();
            String time = LOG_DATETIME_FORMAT.get().format(now);

            if (throwable != null) {
                message += ":" + getStackTraceString(throwable);
            }
            ContentValues values = new ContentValues();
            values.put(Log.COL_APP_NAME, sAppName);
            values.put(Log.COL_APP_VERSION, sAppVersion);
            values.put(Log.COL_PRIORITY, priority);
            values.put(Log.COL_MESSAGE_TYPE, messageType);
            values.put(Log.COL_TAG, tag);
            values.put(Log.COL_MESSAGE, message);
            values.put(Log.COL_TIME, time);

            synchronized (LOG_STORE) {
                LOG_STORE.add(values);
            }


            // The 100th row at the default size triggers a flush. After memory pressure sets the
            // threshold to 10, the 10th row does.
            if (LOG_STORE.size() >= sStoreSize) {
                Log.flushLogs();
            }
            return APP_WRITE_OK;
        } else {
            return APP_WRITE_OK;
        }
    }

    /**
     * Verbose output goes only to logcat and is never stored.
     */
    public static int v(String tag, String msg) {
        return expandLog(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return expandLog(android.util.Log.VERBOSE, tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        writeLog(Log.APP_DEBUG, Log.APP_DEBUG_STRING, tag, msg);

        return expandLog(android.util.Log.DEBUG, tag, msg, null);
    }

    public static int d(String tag, String msg, Throwable tr) {
        writeLog(Log.APP_DEBUG, Log.APP_DEBUG_STRING, tag, msg, tr);
        return expandLog(android.util.Log.DEBUG, tag, msg, tr);
    }

    /**
     * Stored at APP_NOTICE, not APP_INFO, so rows from i() and from the startup notice share one
     * priority.
     */
    public static int i(String tag, String msg) {
        writeLog(Log.APP_NOTICE, Log.APP_NOTICE_STRING, tag, msg);
        return android.util.Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        writeLog(Log.APP_NOTICE, Log.APP_NOTICE_STRING, tag, msg, tr);
        return android.util.Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        writeLog(Log.APP_WARNING, Log.APP_WARNING_STRING, tag, msg);
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        writeLog(Log.APP_WARNING, Log.APP_WARNING_STRING, tag, msg, tr);
        return android.util.Log.w(tag, msg, tr);
    }

    /**
     * The stored message is the bare stack trace, with no ":" prefix, because writeLog gets no
     * throwable here.
     */
    public static int w(String tag, Throwable tr) {
        writeLog(Log.APP_WARNING, Log.APP_WARNING_STRING, tag, getStackTraceString(tr));
        return android.util.Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        writeLog(Log.APP_ERROR, Log.APP_ERROR_STRING, tag, msg);
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        writeLog(Log.APP_ERROR, Log.APP_ERROR_STRING, tag, msg, tr);
        return android.util.Log.e(tag, msg, tr);
    }

    public static int wtf(String tag, String msg) {
        writeLog(Log.APP_CRITICAL, Log.APP_CRITICAL_STRING, tag, msg);
        return expandLog(android.util.Log.ASSERT, tag, msg, null);
    }

    public static int wtf(String tag, Throwable tr) {
        writeLog(Log.APP_CRITICAL, Log.APP_CRITICAL_STRING, tag, getStackTraceString(tr));
        // Logcat gets an empty message followed by "\n" and the trace, so only the stack trace is
        // shown.
        return expandLog(android.util.Log.ASSERT, tag, "", tr);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        writeLog(Log.APP_CRITICAL, Log.APP_CRITICAL_STRING, tag, msg, tr);
        return expandLog(android.util.Log.ASSERT, tag, msg, tr);
    }

    public static int expandLog(String tag, String msg) {
        return expandLog(android.util.Log.DEBUG, tag, msg, null);
    }

    /**
     * Logcat cuts off long entries, so the message, with any stack trace appended after a newline,
     * is printed in pieces of at most 4000 characters. A 9000-character message prints as 0–4000,
     * 4000–8000 and 8000–9000. An empty message prints nothing and returns 0. The return value
     * adds up println's results for all pieces.
     */
    public static int expandLog(int priority, String tag, String msg, Throwable tr) {
        int total = 0;
        if (tr != null) {
            msg += "\n" + android.util.Log.getStackTraceString(tr);
        }
        int defaultMaxLogLength = 4000; // logcat truncates longer entries, so split the message
        int msgLength = msg.length();
        for (int offset = 0; offset < msgLength; offset += defaultMaxLogLength) {
            String subString;
            int boundOffset = offset + defaultMaxLogLength;
            if (msgLength > boundOffset) {
                subString = msg.substring(offset, boundOffset);
            } else {
                subString = msg.substring(offset);
            }
            total += android.util.Log.println(priority, tag, subString);
        }
        return total;
    }

    /**
     * @see android.util.Log#isLoggable(String, int)
     * @param tag Used to identify the source of a log message.
     * @param level The priority/type of this log message
     * @return Whether a log of the given level is loggable for the tag
     */
    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * @see android.util.Log#getStackTraceString(Throwable)
     * @param tr Throwable to covert to stack trace string
     * @return String stack trace of the exception
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * @see android.util.Log#println(int, String, String)
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    public static int println(int priority, String tag, String msg) {
        return println(priority, tag, msg, null);
    }

    /**
     * Accepts either an android.util.Log level (2–7) or an APP_* priority (100–107), which never
     * overlap. It picks the logcat level and the stored priority from that value. For example,
     * APP_CRITICAL (102) is stored as critical but printed at ERROR, while android ASSERT (7) is
     * stored as critical and printed at ASSERT.
     */
    public static int println(int priority, String tag, String msg, Throwable throwable) {
        int androidPriority = 0;
        String messageType = "";
        int customPriority = Log.APP_IGNORED;
        switch (priority) {
            case android.util.Log.ASSERT:
                androidPriority = android.util.Log.ASSERT;
                messageType = Log.APP_CRITICAL_STRING;
                customPriority = Log.APP_CRITICAL;
                break;
            case Log.APP_CRITICAL:
                androidPriority = android.util.Log.ERROR;
                messageType = Log.APP_CRITICAL_STRING;
                customPriority = Log.APP_CRITICAL;
                break;
            case android.util.Log.DEBUG:
            case Log.APP_DEBUG:
                androidPriority = android.util.Log.DEBUG;
                messageType = Log.APP_DEBUG_STRING;
                customPriority = Log.APP_DEBUG;
                break;
            case android.util.Log.ERROR:
            case Log.APP_ERROR:
                androidPriority = android.util.Log.ERROR;
                messageType = Log.APP_ERROR_STRING;
                customPriority = Log.APP_ERROR;
                break;
            case Log.APP_ALERT:
                androidPriority = android.util.Log.ASSERT;
                messageType = Log.APP_ALERT_STRING;
                customPriority = Log.APP_ALERT;
                break;
            case android.util.Log.WARN:
            case Log.APP_WARNING:
                androidPriority = android.util.Log.WARN;
                messageType = Log.APP_WARNING_STRING;
                customPriority = Log.APP_WARNING;
                break;
            case android.util.Log.INFO:
            case Log.APP_NOTICE:
                androidPriority = android.util.Log.INFO;
                messageType = Log.APP_NOTICE_STRING;
                customPriority = Log.APP_NOTICE;
                break;
            case Log.APP_INFO:
                androidPriority = android.util.Log.INFO;
                messageType = Log.APP_INFO_STRING;
                customPriority = Log.APP_INFO;
                break;
            case Log.APP_EMERGENCY:
                androidPriority = android.util.Log.ASSERT;
                messageType = Log.APP_EMERGENCY_STRING;
                customPriority = Log.APP_EMERGENCY;
                break;
            case android.util.Log.VERBOSE:
            // VERBOSE and any unknown value leave customPriority at APP_IGNORED, which skips
            // writeLog below.
            default:
                // only written to logcat, not persisted
                androidPriority = android.util.Log.VERBOSE;
                break;
        }

        boolean shouldAutoLog = false;
        if (customPriority != Log.APP_IGNORED) {
            int answer = writeLog(customPriority, messageType, tag, msg, throwable);
            shouldAutoLog = answer != APP_WRITE_OK;
        }

        int ret;
        if (throwable != null) {
            // Unlike expandLog, this sends the message and trace in a single println call, without
            // splitting it.
            ret = android.util.Log.println(androidPriority, tag, msg + "\n" + getStackTraceString(throwable));
        } else {
            ret = android.util.Log.println(androidPriority, tag, msg);
        }
        return shouldAutoLog ? APP_WRITE_OK : ret;
    }

    public static void registerAdditionalDefaultExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        UncaughtExceptionHandler.additionalHandlers.add(handler);
    }

    public static void unregisterAdditionalDefaultExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        UncaughtExceptionHandler.additionalHandlers.remove(handler);
    }

    /**
     * Becomes the process default handler in initialize. On a crash it records the exception,
     * sends whatever is buffered, then calls the extra handlers and finally the handler that was
     * there before.
     */
    private static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        public static ArrayList<Thread.UncaughtExceptionHandler> additionalHandlers = new ArrayList<>();

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Goes through Log.e, so the crash itself is queued as an APP_ERROR row before the
            // buffer is drained below.
            Log.e(thread.toString(), "uncaught exception", throwable);
            if (shouldPersistLogs() && sAppContext != null) {
                ContentValues[] pending;
                synchronized (LOG_STORE) {
                    pending = LOG_STORE.toArray(new ContentValues[0]);
                    LOG_STORE.clear();
                }
                // Runs on the crashing thread instead of the executor, so the insert, with its
                // retries, finishes before control passes to the handlers that may end the
                // process.
                new FlushLogsTask(pending).run();
            }

            // Extra handlers run in the order they were registered and before the previous default
            // handler.
            for (Thread.UncaughtExceptionHandler handler : additionalHandlers) {
                handler.uncaughtException(thread, throwable);
            }
            if (sPreviousHandler != null) {
                sPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }

    private static class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Flushing on every pause sends pending rows whenever an activity leaves the
            // foreground, before the process could be killed in the background.
            Log.flushLogs();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private static class MemoryHandler implements ComponentCallbacks2 {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            // Treated as the most severe trim level, so the threshold drops to SMALL_STORE_SIZE
            // and the buffer is flushed.
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }

        @Override
        public void onTrimMemory(int memoryLevel) {
            switch (memoryLevel) {
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                    // Mild pressure only sets the threshold back to the caller's target. This
                    // undoes an earlier drop to the small size without flushing.
                    Log.sStoreSize = sTargetStoreSize;
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                    Log.sStoreSize = sTargetStoreSize;
                    Log.flushLogs();
                    break;
                case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                    // Severe pressure flushes now and keeps the buffer small (10 rows) until a
                    // milder trim level sets the target back.
                    Log.sStoreSize = SMALL_STORE_SIZE;
                    Log.flushLogs();
                    break;
            }
        }
    }
}
