package com.Renrivo.android.slitte.manager;

import android.content.Context;

/**
 * Start-up of the Facebook SDK and of the Stetho debug bridge. Stand-in: neither library is served
 * here, so initialising only records that it was asked for; the Facebook login itself goes through
 * the login manager's stand-ins.
 */
public class FacebookSDKManager {

    private static FacebookSDKManager INSTANCE;

    private boolean m_initialized;

    private FacebookSDKManager() {
    }

    /**
     * One shared instance for the app; the context is not kept.
     */
    public static synchronized FacebookSDKManager get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FacebookSDKManager();
        }
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return m_initialized;
    }

    public synchronized void sdkInitialize() {
        // Only records the request; isInitialized reports it afterwards and never goes back to
        // false.
        m_initialized = true;
    }

    /** Stetho (debug builds' inspection of views and network) is not available: nothing to start. */
    public void stethoInitializeWithDefaults() {
    }
}
