package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences (the file the settings screen's
 * preferences write to), so they survive a restart of the app.
 * <p>
 * Numbers are read by value: a key written as an int (e.g. a timestamp reset with 0) reads
 * back as a long and the other way round.
 */
public final class Preferences {

    private Preferences() {
    }

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True for a key of any type.
     */
    public static boolean exists(Context context, String key) {
        return get(context).contains(key);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        // Reading through getAll means a value of another type gives the default instead of the
        // ClassCastException that typed getters throw.
        Object value = get(context).getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        Object value = get(context).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getPreference(Context context, String key, int defaultValue) {
        Object value = get(context).getAll().get(key);
        // A long outside int range is truncated. For example, 4294967296 (2^32) reads as 0.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static long getPreference(Context context, String key, long defaultValue) {
        Object value = get(context).getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    /** Stores the text; {@code null} removes the key. */
    public static void setPreference(Context context, String key, String value) {
        // apply writes to disk later, but a read right after already sees the new value.
        if (value == null) {
            get(context).edit().remove(key).apply();
        } else {
            get(context).edit().putString(key, value).apply();
        }
    }

    public static void setPreference(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }
}
