package com.Renrivo.android.DeviceIdentifierLibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The identifier of this device: the Android ID, or, where the system has none, a random id
 * made once and kept in the app's data.
 */
public final class DeviceIdentifier {

    /**
     * Kept in the app's own preferences file, so clearing app data loses it and the next call
     * makes a new id.
     */
    private static final String PREFS = "device_identifier";
    private static final String KEY_ID = "DEVICE_ID";

    private DeviceIdentifier() {
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceIdentifier(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty Android ID is treated like a missing one.
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // The first 16 of the UUID's 32 hex digits, once the dashes are removed.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // apply() updates the in-memory preferences at once and writes to disk later, so later
            // calls read this same id.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
