/*
 * Sends a caught exception with its stack trace to the Android log at error level, under the tag
 * ErrorLogger.
 */
package com.wellaren.util;

import android.util.Log;

/**
 * Logs exceptions that the app catches and goes on from.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception e) {
        Log.e("ErrorLogger", "Caught", e);
    }
}
