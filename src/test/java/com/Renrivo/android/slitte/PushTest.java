package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push that the app receives while it runs, and the user's tap on its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PushTest {
    @After
    public void finish() {
        StartApp.finishAll();
    }

    /**
     * Firebase hands the push to the app's messaging service; the user taps its notification, which
     * the launcher takes and hands to the running main screen.
     */
    private static void receiveAndTap(SlitteActivity running, Map<String, String> data) throws Exception {
        Robolectric.buildService(ChaynsFirebaseMessagingService.class).get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // The push's notification is the last one shown; its content intent is what a tap would
        // send, so the test sends that intent.
        Intent opened = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        Activity launcher = Robolectric.buildActivity(SlitteSplashScreenActivity.class, opened).setup().get();
        // The launcher only passes the intent on, so the test delivers the intent it started to
        // the running main screen, between pause and resume as the system does.
        StartApp.controllerOf(running).pause().newIntent(shadowOf(launcher).getNextStartedActivity()).resume();
        StartApp.settle();
    }

    @Test
    public void aPushForTheTappFiresTheChaynsPushEventOfItsPage() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();

        receiveAndTap(activity, Map.of("tappId", "100", "title", "Team", "message", "Training at six"));

        String script = shadowOf(StartApp.tappPage(activity, 100)).getLastLoadedUrl();
        // The push's tappId arrives as the string "100" and must reach the page's event as the
        // number 100.
        assertTrue(script, script.contains("new CustomEvent('chaynsPush'") && script.contains("\"message\":\"Training at six\",\"tappId\":100"));
    }

    @Test
    public void aPushThatNamesASiteOpensIt() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();

        // This push has no tappId; its chaynsSite value names the site to open.
        receiveAndTap(activity, Map.of("id", "7", "type", "site", "chaynsSite", "77890-12345", "message", "New on the site"));

        assertEquals("77890-12345", activity.getCurrentSiteId());
        String page = shadowOf(activity.getNavigationManager().getChaynsLocationFragment().getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://chayns.net/77890-12345"));
    }
}
