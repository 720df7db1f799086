package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KioskTappActivityTest {

    @Test
    public void backStaysOnTheKioskTappAndTheTapsOpenTheAppModeSettings() {
        // Stored before the activity is built, so it starts with tapp 42 and a tap count of 3.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SETTINGS_APP_MODE",
                "{\"enabled\":true,\"tappId\":42,\"tapCount\":3}");
        Tab tab = new Tab();
        tab.setTappID(42);
        tab.setUrl("https://kiosk.example/tapp");
        KioskTappActivity activity = Robolectric.buildActivity(KioskTappActivity.class,
                new Intent().putExtra("INTENT_EXTRA_TAPP", tab)).setup().get();
        assertEquals(42, activity.getTab().getTappID());

        // Back neither finishes the activity nor starts another one.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the third quick tap (no password set) opens the app-mode settings
        for (int i = 0; i < 3; i++) {
            // The clock does not move between the taps, so all three count as quick ones.
            long now = SystemClock.uptimeMillis();
            // Only a down event is sent; the downs alone reach the count of 3.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppModePreferenceActivity.class.getName(), started.getComponent().getClassName());
    }
}
