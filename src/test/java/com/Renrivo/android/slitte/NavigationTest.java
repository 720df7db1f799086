package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which tapp the app shows: after a link, after Back, in kiosk mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NavigationTest {
    @After
    public void finish() {
        StartApp.finishAll();
    }

    @Test
    public void aSelectTappLinkEndsOnItsTappWithItsParametersNotOnTheTappShownLast() throws Exception {
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_LAST_SELECTED_TAPP", 250357);

        SlitteActivity activity = (SlitteActivity) StartApp.launch(Uri.parse("chayns://selecttapp?TappID=250359&foo=bar"));
        // the tapp is selected by a task in the background
        StartApp.await(() -> activity.getNavigationManager().getCurrentTappId() == 250359
                && String.valueOf(StartTest.pageOf(activity, 250359)).contains("foo=bar"));

        assertEquals(250359, activity.getNavigationManager().getCurrentTappId());
        assertTrue(StartTest.pageOf(activity, 250359), StartTest.pageOf(activity, 250359).contains("foo=bar"));
        NewURLFragment lastShown = (NewURLFragment) activity.getNavigationManager().getFragmentById(250357);
        assertTrue(lastShown == null || shadowOf(lastShown.getWebView()).getLastLoadedUrl() == null);
    }

    @Test
    public void backFromTheThirdTappVisitedLeavesInThreePresses() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        List<CustomBottomNavigationMenuItem> items = StartTest.bottomItems(activity.getWindow().getDecorView());
        StartTest.labelled(items, "News").getChildAt(0).performClick();
        StartApp.settle();
        StartTest.labelled(items, "Team").getChildAt(0).performClick();
        StartApp.settle();
        SlitteApp.setAppFromBackground(false);

        activity.onBackPressed();
        StartApp.settle();
        assertEquals(250359, activity.getNavigationManager().getCurrentTappId());
        activity.onBackPressed();
        StartApp.settle();
        assertEquals(100, activity.getNavigationManager().getCurrentTappId());
        assertFalse(SlitteApp.isAppFromBackground());
        activity.onBackPressed();
        assertTrue(SlitteApp.isAppFromBackground());
    }

    @Test
    public void theKioskShowsItsTappsPage() throws Exception {
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_SETTINGS_APP_MODE",
                "{\"enabled\":true,\"tappId\":250359,\"tapCount\":3}");

        KioskTappActivity kiosk = (KioskTappActivity) StartApp.launch();

        NewURLFragment fragment = (NewURLFragment) kiosk.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer);
        assertEquals(StartApp.server().address() + "/12345-67890/tapp/250359", shadowOf(fragment.getWebView()).getLastLoadedUrl());
    }
}
