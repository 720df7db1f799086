package com.renrivo.utilities.logger;

import java.util.Map;

/**
 * The app's logger: writes each entry, with its extra fields, to Android's log.
 */
public final class Log {
    /**
     * This class only has static methods.
     */
    private Log() {
    }

    /**
     * Prints entries as "key=value" in the map's own order, for example {a=1, b=2}. A null value
     * prints as "null", and an empty map gives "{}".
     */
    static String format(Map<String, Object> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            // A length above 1 means an entry already follows the opening brace.
            if (sb.length() > 1) sb.append(", ");
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    private static String text(String message, Object data) {
        // Without data the result is the message alone, with a null message printed as "null".
        // Otherwise the data's text follows after one space.
        return data == null ? String.valueOf(message) : message + " " + data;
    }

    /**
     * A null message is logged as the text "null".
     */
    public static void v(String tag, String message) { android.util.Log.v(tag, String.valueOf(message)); }
    public static void v(String tag, String message, LogData data) { android.util.Log.v(tag, text(message, data)); }

    public static void d(String tag, String message) { android.util.Log.d(tag, String.valueOf(message)); }
    /**
     * With no message, the throwable's own text serves as the message, and its stack trace is
     * logged too.
     */
    public static void d(String tag, Throwable e) { android.util.Log.d(tag, String.valueOf(e), e); }
    public static void d(String tag, String message, LogData data) { android.util.Log.d(tag, text(message, data)); }
    /**
     * These overloads pass the message unchanged and log the throwable's stack trace.
     */
    public static void d(String tag, Throwable e, String message) { android.util.Log.d(tag, message, e); }

    public static void i(String tag, String message) { android.util.Log.i(tag, String.valueOf(message)); }
    public static void i(String tag, String message, LogData data) { android.util.Log.i(tag, text(message, data)); }
    public static void i(String tag, String message, LogstashData data) { android.util.Log.i(tag, text(message, data)); }

    public static void w(String tag, String message) { android.util.Log.w(tag, String.valueOf(message)); }
    /**
     * Logs only the throwable, with no message.
     */
    public static void w(String tag, Throwable e) { android.util.Log.w(tag, e); }
    public static void w(String tag, String message, LogData data) { android.util.Log.w(tag, text(message, data)); }
    public static void w(String tag, String message, LogstashData data) { android.util.Log.w(tag, text(message, data)); }
    public static void w(String tag, Throwable e, String message) { android.util.Log.w(tag, message, e); }
    public static void w(String tag, Throwable e, String message, LogData data) { android.util.Log.w(tag, text(message, data), e); }
    public static void w(String tag, Throwable e, String message, LogstashData data) { android.util.Log.w(tag, text(message, data), e); }

    public static void e(String tag, String message) { android.util.Log.e(tag, String.valueOf(message)); }
    public static void e(String tag, String message, LogData data) { android.util.Log.e(tag, text(message, data)); }
    public static void e(String tag, String message, LogstashData data) { android.util.Log.e(tag, text(message, data)); }
    public static void e(String tag, Throwable e, String message) { android.util.Log.e(tag, message, e); }
    public static void e(String tag, Throwable e, String message, LogData data) { android.util.Log.e(tag, text(message, data), e); }
    public static void e(String tag, Throwable e, String message, LogstashData data) { android.util.Log.e(tag, text(message, data), e); }

    /** Entries go straight to Android's log, so there is nothing buffered to write out. */
    public static void flush() {
    }
}
