package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.BuildConfig;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

/**
 * Set up at app start: it logs the start with the build type and whether the internal logging
 * (setting {@link Globals#PREF_INTERNAL_LOGGING}) is switched on.
 */
public class LoggingManager {

    private static final String TAG = "LoggingManager";

    private static LoggingManager INSTANCE;

    private LoggingManager() {
        Log.i(TAG, "app start", new LogData()
                .add("buildType", BuildConfig.BUILD_TYPE)
                .add("internalLogging", Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_INTERNAL_LOGGING, false)));
    }

    /**
     * Only the first call builds the instance, so the app start is logged once per process;
     * synchronized so two threads can't both build and log it.
     */
    public static synchronized LoggingManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new LoggingManager();
        }
        return INSTANCE;
    }
}
