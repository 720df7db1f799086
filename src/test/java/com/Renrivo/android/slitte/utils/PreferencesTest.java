package com.Renrivo.android.slitte.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.QueuedWork;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Forgets the SharedPreferences held in memory, as a new process would: the next read loads the file. */
    private static void restart() throws Exception {
        // This blocks until pending apply() writes are on disk. Dropping the cache first would
        // make the next read load a file without them.
        QueuedWork.waitToFinish();
        // ContextImpl's static sSharedPrefsCache holds the loaded preferences. Nulling it through
        // reflection makes the next getSharedPreferences read the file again.
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void settingsSurviveARestartUnderTheirKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setPreference(context, "PREF_ENABLE_AUTO_SCANN", false);
        Preferences.setPreference(context, "PREF_ENABLE_AIRDENTIFY", 100);
        // 1_700_000_000_000 is above Integer.MAX_VALUE (2_147_483_647), so only the long overload
        // can keep it.
        Preferences.setPreference(context, "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 1_700_000_000_000L);
        Preferences.setPreference(context, "PREF_LOCATION_LAT", "51.5");
        Preferences.setPreference(context, "PREF_CC_LINK_PARAM", "link");

        restart();

        // A new context, so no SharedPreferences object held by the first one is reused.
        Context afterRestart = context.createConfigurationContext(context.getResources().getConfiguration());
        assertFalse(Preferences.getPreference(afterRestart, "PREF_ENABLE_AUTO_SCANN", true));
        assertEquals(100, Preferences.getPreference(afterRestart, "PREF_ENABLE_AIRDENTIFY", -1));
        assertEquals(1_700_000_000_000L, Preferences.getPreference(afterRestart, "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L));
        assertEquals("51.5", Preferences.getPreference(afterRestart, "PREF_LOCATION_LAT", null));
        assertTrue(Preferences.exists(afterRestart, "PREF_CC_LINK_PARAM"));
        // the settings screen's own preferences write the same file
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(afterRestart)
                .getBoolean("PREF_ENABLE_AUTO_SCANN", true));
    }

    @Test
    public void missingOrClearedSettingsGiveTheDefaultAndAnIntTimestampReadsAsLong() {
        Context context = RuntimeEnvironment.getApplication();
        // "first_start" is never written, so the given default comes back.
        assertTrue(Preferences.getPreference(context, "first_start", true));
        assertEquals(-1, Preferences.getPreference(context, "PREF_ENABLE_AIRDENTIFY", -1));

        // a link parameter is consumed by writing null: it is gone, not the text "null"
        Preferences.setPreference(context, "PREF_DYNAMIC_LINK_PARAM", "selecttapp");
        // The cast picks the String overload; a bare null would be ambiguous between the
        // overloads.
        Preferences.setPreference(context, "PREF_DYNAMIC_LINK_PARAM", (String) null);
        assertFalse(Preferences.exists(context, "PREF_DYNAMIC_LINK_PARAM"));
        assertNull(Preferences.getPreference(context, "PREF_DYNAMIC_LINK_PARAM", null));

        // the app resets this timestamp with the int 0 and reads it as a long
        Preferences.setPreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0);
        // Expecting 0L, not the default 5L, shows that the stored int is read back as a long
        // rather than treated as missing.
        assertEquals(0L, Preferences.getPreference(context, "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 5L));
    }
}
