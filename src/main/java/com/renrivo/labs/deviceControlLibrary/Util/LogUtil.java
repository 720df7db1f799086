package com.renrivo.labs.deviceControlLibrary.Util;

import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

/**
 * The library's log calls; they hand on to the app's logger.
 */
public final class LogUtil {

    /**
     * Only static calls; no instance is made.
     */
    private LogUtil() {
    }

    /**
     * Wraps a free text as log data, for calls that attach details to a message.
     */
    public static LogData createLogData(String details) {
        // The text is stored under the key "details".
        return new LogData().add("details", details);
    }

    /**
     * Each method hands its arguments on unchanged; nothing is filtered or formatted here.
     */
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, LogData data) {
        Log.d(tag, message, data);
    }

    public static void i(String tag, String message, LogData data) {
        Log.i(tag, message, data);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, LogData data) {
        Log.w(tag, message, data);
    }

    public static void w(String tag, Exception e, String message) {
        Log.w(tag, e, message);
    }

    public static void e(String tag, Exception e, String message) {
        Log.e(tag, e, message);
    }

    public static void e(String tag, Exception e, String message, LogData data) {
        Log.e(tag, e, message, data);
    }
}
