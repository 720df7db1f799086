package com.renrivo.android.utilities.ble.ride;

import android.content.Context;

/**
 * Keeps the state of a ride on an external ride device across the screens of the app: the
 * result code of the permission screen (request code 255) and whether the ride manager is in use.
 * One instance per process; {@link #destroy()} ends it, the next {@link #get(Context)} makes a new one.
 */
public class ExternalRideManager {
    /** No result has come back yet. */
    public static final int NO_RESULT = Integer.MIN_VALUE;

    private static ExternalRideManager s_instance;

    private int m_lastResultCode = NO_RESULT;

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
        m_lastResultCode = resultCode;
    }

    public synchronized int getLastResultCode() {
        return m_lastResultCode;
    }

    /** Ends this ride manager; pending results are dropped. */
    public void destroy() {
        synchronized (ExternalRideManager.class) {
            if (s_instance == this) {
                s_instance = null;
            }
        }
        synchronized (this) {
            m_lastResultCode = NO_RESULT;
        }
    }
}
