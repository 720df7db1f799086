package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * The current UTC time as the servers count it: the device clock corrected by the difference to
 * the time server stored under {@link Globals#PREF_NTP_SERVERDIFF} (ms).
 */
public class TimeManager {

    private static TimeManager INSTANCE;

    private TimeManager() {
    }

    public static synchronized TimeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TimeManager();
        }
        return INSTANCE;
    }

    /** Milliseconds since 1970-01-01 UTC. */
    public Long getUTCTime() {
        // The stored difference may be negative. With none stored it is 0 and the device clock is
        // returned unchanged. For example, a clock of 1000 with a difference of -200 gives 800.
        return System.currentTimeMillis() + Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_NTP_SERVERDIFF, 0L);
    }
}
