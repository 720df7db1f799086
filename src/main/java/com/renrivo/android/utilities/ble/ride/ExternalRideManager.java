package com.renrivo.android.utilities.ble.ride;

import android.content.Context;

/**
 * The ride on an external ride device across the screens of the app; it takes the result code of
 * the permission screen (request code 255).
 * One instance per process; {@link #destroy()} ends it, the next {@link #get(Context)} makes a new one.
 */
public class ExternalRideManager {
    private static ExternalRideManager s_instance;

    private ExternalRideManager() {
    }

    public static synchronized ExternalRideManager get(Context context) {
        if (s_instance == null) {
            s_instance = new ExternalRideManager();
        }
        return s_instance;
    }

    /** Takes the result code of the screen that was started with request code 255. */
    public synchronized void onResultCode(int resultCode) {
    }

    /** Ends this ride manager. */
    public void destroy() {
        // get() is static synchronized and so holds this same class lock. destroy and get
        // therefore cannot interleave.
        synchronized (ExternalRideManager.class) {
            // An older instance destroyed after a new one was made leaves the new one in place.
            if (s_instance == this) {
                s_instance = null;
            }
        }
    }
}
