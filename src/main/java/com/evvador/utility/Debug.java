/*
 * Logging facade whose methods all have empty bodies, so every call does nothing; debug is never
 * read here.
 */
package com.evvador.utility;

public final class Debug {
    public static boolean debug = false;

    public static void d(String TAG, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void e(String TAG, String msg, Exception e) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void text(String TAG, String msg) {
    }
}
