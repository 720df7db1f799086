package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.slitte.adapters.SitesPushPreferenceAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each kind of the site's data, loaded by the data service as the app starts it, and what it does there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SiteDataTest {
    private static final Uri LOGIN_LINK = Uri.parse("chayns://login?accessToken=" + StartApp.jwt("{\"PersonID\":\"123-456\",\"FirstName\":\"Ada\",\"exp\":4000000000}"));

    @After
    public void finish() {
        StartApp.finishAll();
        MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();
    }

    /** Ends the app and starts it anew, as after a restart of the device. */
    private static Activity restart() throws Exception {
        StartApp.finishAll();
        return StartApp.launch();
    }

    @Test
    public void settingsKeepALoginByLinkOverARestart() throws Exception {
        StartApp.launch(LOGIN_LINK);
        assertTrue(LoginManager.getInstance().isLoggedIn());

        restart();
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void settingsWithForceLoginShowTheLoginPage() throws Exception {
        JsonObject settings = StartApp.server().site("12345-67890").getAsJsonObject("settings");
        settings.addProperty("forceLogin", true);
        try {
            Activity activity = StartApp.launch();

            assertTrue(activity instanceof TobitLoginActivity);
            NewURLFragment page = (NewURLFragment) ((TobitLoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer);
            assertEquals(StartApp.server().address() + "/12345-67890/login?siteId=12345-67890&initialHidden", shadowOf(page.getWebView()).getLastLoadedUrl());

            // a second launch of either login screen while it runs closes itself and leaves the running ones in place
            StartLoginActivity start = StartLoginActivity.getInstance();
            Robolectric.buildActivity(TobitLoginActivity.class).create().destroy();
            Robolectric.buildActivity(StartLoginActivity.class).create().destroy();
            assertSame(activity, TobitLoginActivity.getInstance());
            assertTrue(LoginManager.getInstance().getLoginActivityStarted());
            assertSame(start, StartLoginActivity.getInstance());
            assertFalse(activity.isFinishing());
        } finally {
            settings.addProperty("forceLogin", false);
        }
    }

    @Test
    public void settingsShowImprintAndPrivacyInTheDrawerFooterAndTheSettings() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvImprint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPrivacy).getVisibility());

        // its rows, not how they are laid out
        ActivityController<SlittePreferenceActivity> settings = Robolectric.buildActivity(SlittePreferenceActivity.class).create().start().resume();
        ListView list = settings.get().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        }
        settings.pause().stop().destroy();
        assertTrue(titles.contains(activity.getString(R.string.STR_FOOTER_IMPRINT)));
        assertTrue(titles.contains(activity.getString(R.string.STR_FOOTER_PRIVACY)));
    }

    @Test
    public void settingsGiveTheRadioItsStreamAndAPagesRadioInfoAnswersItsState() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        Preferences.setPreference(activity, Globals.PREF_AUDIO_PLAY_ON_START, true);
        String stream = StartApp.server().address() + "/12345-67890/radio";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 100));
        WebView site = StartApp.openSiteView(activity);

        ServiceController<AudioStreamService> radio = StartApp.runStartedService(AudioStreamService.class);
        try {
            assertEquals(stream, radio.getIntent().getStringExtra("INTENT_EXTRA_STREAM_URL"));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

            // the page asks for the radio's state; the app asks the playing service for it
            StartApp.bridge(site).jsonCall("{\"action\":\"GetRadioInfoCall\",\"value\":{\"callback\":\"radio\"}}");
            radio.withIntent(StartApp.startedService(AudioStreamService.class)).startCommand(0, 2);
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:radio({\"retVal\":{\"streamUrl\":\"" + stream + "\",\"status\":2}});", shadowOf(site).getLastLoadedUrl());
        } finally {
            radio.destroy();
        }
    }

    @Test
    public void settingsAndTheSitesInfoListPushTypesAndFollowedSitesByName() throws Exception {
        Activity activity = StartApp.launch(LOGIN_LINK);
        // during the session the user follows an unknown site and two sites, as opening them logged in does
        for (String siteId : new String[]{"00000-00000", "77890-12345", "12345-67890"}) {
            MyChaynsPushContents contents = new MyChaynsPushContents();
            contents.setEnabled(true);
            contents.setSiteId(siteId);
            MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(new MyChaynsPushData(contents), null);
        }

        Activity push = StartApp.start(new Intent(activity, NewPushPreferenceActivity.class));
        StartApp.runStartedServices(RuntimeEnvironment.getApplication());
        ListView types = push.findViewById(R.id.lvPushPreferences);
        assertEquals("News", ((ThreeStateCheckBoxPreference) types.getAdapter().getItem(1)).getTitle());
        assertEquals("Events", ((ThreeStateCheckBoxPreference) types.getAdapter().getItem(2)).getTitle());
        // each followed site is a row of its own, its name beside its icon
        RecyclerView sites = push.findViewById(R.id.lvSitesPreferences);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = sites.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.tvtitle);
            assertTrue(name.getLeft() >= row.findViewById(R.id.site_icon).getRight() && name.getBottom() <= row.getHeight());
            names.add(name.getText().toString());
        }
        assertEquals(List.of("", "Bakery", "Slitte"), names);

        // leaving the screen keeps the names, stored and sent
        StartApp.controllerOf(push).pause().stop().destroy();
        String stored = Preferences.getPreference(RuntimeEnvironment.getApplication(), Globals.PREF_SETTINGS_MYCHAYNS_PUSH, null);
        assertTrue(stored, stored.contains("\"name\":\"Bakery\"") && stored.contains("\"name\":\"Slitte\""));
        StartApp.await(() -> !MyChaynsPushManager.getINSTANCE().hasUnsentChanges());
        List<String> sent = StartApp.server().services().received("/push/sites");
        assertEquals(stored, sent.get(sent.size() - 1));
    }

    @Test
    public void theUsersDataLetAnAdminToggleAdminMode() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch(LOGIN_LINK);

        assertTrue(activity.isAdmin());
        activity.toggleMode(Globals.eUserModes.Admin);
        assertEquals(Globals.eUserModes.Admin, activity.getUserMode());
        activity.toggleMode(Globals.eUserModes.User);
        assertEquals(Globals.eUserModes.User, activity.getUserMode());
    }

    @Test
    public void pushRegistrationSendsTheDevicesPushToken() throws Exception {
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_PUSH_TOKEN", "token-of-this-device");
        int before = StartApp.server().devices().size();

        StartApp.launch(LOGIN_LINK);

        List<String> devices = StartApp.server().devices();
        assertTrue(devices.size() > before);
        assertTrue(devices.get(devices.size() - 1).contains("\"deviceToken\":\"token-of-this-device\""));
    }

    @Test
    public void aLoadedAlbumOpens() throws Exception {
        Activity activity = StartApp.launch();

        EventBus.getInstance().post(new OnSelectAlbumEvent("Summer party"));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoAlbumImagesActivity.class.getName(), opened.getComponent().getClassName());
        Album album = (Album) opened.getSerializableExtra("INTENT_EXTRA_ALBUM_DATA");
        assertEquals(3, album.getImageUrls().size());

        // every picture of the album loads, the first one too
        GridView grid = StartApp.open(PhotoAlbumImagesActivity.class, opened).findViewById(R.id.gvAlbumImages);
        StartApp.await(() -> StartApp.views(grid, ImageView.class).stream().filter(image -> image.getDrawable() != null).count() == 3);
    }
}
