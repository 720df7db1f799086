package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.IWeechRequestHelper;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.IWeechClient;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.WebDialog;
import com.google.gson.JsonObject;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;
import com.renrivo.labs.lockstandin.BleLockStandIn;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sitedataserver.ServicesStandIn;

/**
 * The jobs that ask the app's outside servers, each from the start command with the servers'
 * stand-in (stubs/sitedataserver/ServicesStandIn) behind the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OutsideServerJobsTest {
    /**
     * Kept as a field so that finish() destroys it even when an assertion fails.
     */
    private ChaynsLocationWebView webView;

    @After
    public void finish() {
        if (webView != null) {
            webView.destroy();
        }
        // Ends the session, so the next test starts logged out.
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().getTobitSession().clearSession();
        }
        StartApp.finishAll();
    }

    private static ServicesStandIn services() throws Exception {
        return StartApp.server().services();
    }

    @Test
    public void siteViewOpenedByASelectLocationLinkTakesItsDesignColours() throws Exception {
        // Sent to the splash screen as a view intent, the way a tapped link arrives.
        SlitteActivity activity = (SlitteActivity) StartApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("chayns://selectlocation?siteId=77892-10814"))
                .setClass(RuntimeEnvironment.getApplication(), SlitteSplashScreenActivity.class));

        // Both values are set later, off the launch path, so the test waits for both.
        StartApp.await(() -> activity.getChaynsSiteViewColor() != null && activity.getLocationColorMode() != null);
        assertEquals("#2e7d32", activity.getChaynsSiteViewColor());
        assertEquals("DARK", activity.getLocationColorMode().name());
    }

    @Test
    public void qrLoginLifetimeItemShowsAndChangesTheServersValue() throws Exception {
        StartApp.launch();
        ActivityController<SlittePreferenceActivity> settings = Robolectric.buildActivity(SlittePreferenceActivity.class).setup();
        // 4 is only the default for an unset preference; the wait ends once the server's value, 2,
        // is stored.
        StartApp.await(() -> Preferences.getPreference(RuntimeEnvironment.getApplication(), "PREFERENCES_QR_CODE_SETTING", 4) == 2);
        // Pausing and resuming makes the screen read the stored value again.
        settings.pause().resume();
        ShadowLooper.idleMainLooper();
        ListView list = settings.get().findViewById(android.R.id.list);
        int row = row(list, settings.get().getString(R.string.pref_qr_code_title));
        // getView(null, list) builds a fresh row view, so its texts show the current value.
        Preference item = (Preference) list.getAdapter().getItem(row);
        assertTrue(texts(item.getView(null, list)).contains(settings.get().getString(R.string.pref_qr_code_option2)));

        // the user taps the item and picks "one hour" in its dialog, whose page posts the choice
        list.performItemClick(null, row, 0);
        ChaynsWebView dialogPage = WebDialog.getInstance().getWebViewDialog();
        // Fired by hand because no page is loaded; the dialog is shown only after it.
        shadowOf(dialogPage).getWebViewClient().onPageFinished(dialogPage, shadowOf(dialogPage).getLastLoadedUrl());
        assertTrue(WebDialog.getInstance().isWebDialogIsShown());
        ((WebDialog) shadowOf(dialogPage).getJavascriptInterface("chaynsMessage")).postMessage("{\"buttonType\":1,\"selection\":[{\"value\":1}]}");
        // The chosen value 1 becomes the preference 1 and, at the server, a lifetime of
        // "01:00:00".
        StartApp.await(() -> Preferences.getPreference(RuntimeEnvironment.getApplication(), "PREFERENCES_QR_CODE_SETTING", 4) == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(item.getView(null, list)).contains(settings.get().getString(R.string.pref_qr_code_option1)));
        assertEquals("01:00:00", services().data().getAsJsonObject("userSettings").get("remoteLoginLifetime").getAsString());
        settings.pause().stop().destroy();
    }

    @Test
    public void pushPreferencesAreSentWhenTheScreenStopsAndMarkedSent() throws Exception {
        StartApp.launch();
        ActivityController<NewPushPreferenceActivity> push = Robolectric.buildActivity(NewPushPreferenceActivity.class).setup();

        // the user switches all notifications of the site's push types off (on, if an earlier test left them off) and leaves the screen
        ListView list = push.get().findViewById(R.id.lvPushPreferences);
        // Read first, so the test holds whichever state an earlier test left behind.
        boolean wasOn = ((ThreeStateCheckBoxPreference) list.getAdapter().getItem(0)).getActivePush();
        list.performItemClick(null, 0, 0);
        // Leaving the screen is what sends the settings.
        push.pause().stop().destroy();

        // Both flags clear only after the send has ended.
        StartApp.await(() -> !SettingsManager.getINSTANCE().hasUnsentPushSettings() && !MyChaynsPushManager.getINSTANCE().hasUnsentChanges());
        List<String> sent = services().received("/push/settings");
        assertFalse(sent.isEmpty());
        // The last body sent is the preference exactly as stored.
        assertEquals(Preferences.getPreference(RuntimeEnvironment.getApplication(), Globals.PREF_SETTINGS_PUSH, null), sent.get(sent.size() - 1));
        int news = SettingsManager.getINSTANCE().getPushTypes().get(0).getId();
        assertEquals(!wasOn, SettingsManager.getINSTANCE().getPushSetting(news).isDisplay());
    }

    @Test
    public void smartClientCheckEndsActiveWhenTheUsersServerAnswers() throws Exception {
        StartApp.launch();
        StartApp.logIn();
        // Cleared so that the wait below proves the check set it again.
        SlitteApp.setDefaultServer(null);

        LoginManager.getInstance().checkSmartClientStatus(true);

        StartApp.await(() -> "77892-10814".equals(SlitteApp.getDefaultServer()));
        assertTrue(Preferences.getPreference(RuntimeEnvironment.getApplication(), "PREF_DAVID3_AVAILABLE", false));
    }

    @Test
    public void versionCheckWarnsWhenTheServerKnowsANewerVersion() throws Exception {
        // This data object is shared, so the finally block puts "1.0" back and later tests see no
        // newer version.
        JsonObject version = services().data().getAsJsonObject("clientVersion");
        version.addProperty("latestVersion", "1.1");
        try {
            StartApp.launch();
            StartApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The expected message is read from the same data object that the server answers with.
            assertEquals(version.get("message").getAsString(), shadowOf(dialog).getMessage().toString());
        } finally {
            version.addProperty("latestVersion", "1.0");
        }
    }

    @Test
    public void loginLoadsTheUsersAccountWithoutBlockingTheMainThread() throws Exception {
        StartApp.launch();
        // A concurrent list, because events can be posted from a background thread while the test
        // thread reads.
        List<Object> loaded = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            // The event bus finds this annotated method on the registered object.
            @Subscribe
            public void onLoaded(OnAccountDataLoaded event) {
                loaded.add(event);
            }
        };
        EventBus.getInstance().register(listener);
        try {
            StartApp.logIn();
            StartApp.await(() -> AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) != null);
            assertEquals("123-456", AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE).getPersonId());

            // asked on the main thread, the account comes later, from the background
            int before = loaded.size();
            AccountManager.getInstance().loadAccountData();
            // An unchanged count right after the call shows that the account is not delivered on
            // the calling thread.
            assertEquals(before, loaded.size());
            StartApp.await(() -> loaded.size() > before);
        } finally {
            // Unregistered in finally so the listener does not carry over into later tests.
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void lockOpenedFromAPageRunsWithTheBackendsKey() throws Exception {
        Field instance = DeviceControlApp.class.getDeclaredField("deviceControlApp");
        instance.setAccessible(true);
        // Clears the static instance, so it is not carried over from an earlier test with another
        // adapter.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Both locks advertise before the launch, so the app's scan can find them.
        BleLockStandIn psLock = switchOn(adapter, new BleLockStandIn(BleLockStandIn.Kind.PS_LOCK, "AA:BB:CC:DD:EE:01", "PSL-0001", "secret"));
        BleLockStandIn omni = switchOn(adapter, new BleLockStandIn(BleLockStandIn.Kind.OMNI, "AA:BB:CC:DD:EE:02", "OMNI-01", "old"));
        webView = new ChaynsLocationWebView(StartApp.launch());
        StartApp.logIn();

        // Each awaited script must hold this marker and the lock's id or name, so an earlier
        // call's script cannot end the wait.
        String done = "\"progressType\":5";
        call("{\"action\":\"BleLockActionCallV2\",\"value\":{\"callback\":\"lock\",\"lockId\":\"AA:BB:CC:DD:EE:01\",\"unlock\":true}}");
        awaitScript(done, "\"lockId\":\"AA:BB:CC:DD:EE:01\"");
        assertTrue(psLock.isUnlocked());

        // by name, with a new key: the backend hands it out and the lock takes it
        call("{\"action\":\"BleLockActionCallV2\",\"value\":{\"callback\":\"lock\",\"lockName\":\"OMNI-01\",\"unlock\":true,\"setUnlockKey\":true}}");
        awaitScript(done, "\"lockName\":\"OMNI-01\"");
        assertTrue(omni.isUnlocked());
        // The key the lock now holds is the second backend entry's unlock key.
        assertEquals(services().data().getAsJsonArray("locks").get(1).getAsJsonObject().get("unlockKey").getAsString(), omni.getKey());

        call("{\"action\":\"BleLockActionCallV2\",\"value\":{\"callback\":\"lock\",\"lockId\":\"AA:BB:CC:DD:EE:99\",\"unlock\":true}}");
        // An unknown id ends with progressType 0 and exception type 5, "unknown lock".
        assertEquals("javascript:lock({\"retVal\":{\"progressType\":0,\"lockException\":{\"exceptionType\":5,\"message\":\"unknown lock\"}}});",
                awaitScript("\"progressType\":0"));
    }

    @Test
    public void eBikeStatusAndGarageDoorCallsSucceed() throws Exception {
        StartApp.launch();
        StartApp.logIn();
        List<Object> results = new CopyOnWriteArrayList<>();
        IWeechRequestHelper.getInstance().requestIWeechStatus("4711", new IWeechRequestHelper.IWeechStatusCallback() {
            @Override
            public void onSuccess(IWeechClient client) {
                results.add(client);
            }

            @Override
            public void onFailed(IWeechRequestHelper.IWeechStatusErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        IWeechRequestHelper.getInstance().openBikeGarageDoor(1, new IWeechRequestHelper.OpenDoorCallback() {
            @Override
            public void onSuccess() {
                results.add("door open");
            }

            @Override
            public void onFailed(IWeechRequestHelper.OpenDoorErrorCode errorCode) {
                results.add(errorCode);
            }
        });

        // The two callbacks may come in either order, so the checks below look at both positions.
        StartApp.await(() -> results.size() == 2);
        assertTrue(results.toString(), results.get(0) instanceof IWeechClient || results.get(1) instanceof IWeechClient);
        assertTrue(results.toString(), results.contains("door open"));
    }

    @Test
    public void pagesPictureUploadAnswersWithTheStoredFilesAddress() throws Exception {
        Activity activity = StartApp.launch();
        webView = new ChaynsLocationWebView(activity);
        call("{\"action\":\"UploadImageCall\",\"value\":{\"callback\":\"uploaded\"}}");
        // The chooser is taken before the result is sent back to it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        // The result carries no data, so the picture has to be this file at the camera-picture
        // path.
        try (FileOutputStream out = new FileOutputStream(FileManager.getImagePath(activity, FileManager.eImageTypes.CameraPicture, "cache.jpg"))) {
            out.write(picture);
        }

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        String script = awaitScript("uploaded(");
        // The address runs from the first "http" to the last quote of the script.
        String url = script.substring(script.indexOf("http"), script.lastIndexOf('"'));
        assertTrue(script, url.startsWith(StartApp.server().address() + "/files/"));
        // The file is fetched back from the server and must match the bytes written.
        assertEquals(new String(picture, StandardCharsets.UTF_8), new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void firstStartSwitchesAirdentifyOnAtTheServer() throws Exception {
        StartApp.launch();

        StartApp.await(() -> services().received("/airdentify/range").contains("{\"range\":100}"));
        assertEquals(100, services().data().getAsJsonObject("airdentify").get("range").getAsInt());
    }

    @Test
    public void logoutInvalidatesTheTokenAtTheAuthServer() throws Exception {
        StartApp.launch();
        String token = StartApp.logIn();

        LoginManager.getInstance().logout(false);

        // Logout sends the login token as a bearer token.
        StartApp.await(() -> services().received("/v2/token").contains("Bearer " + token));
    }

    private static BleLockStandIn switchOn(BluetoothAdapter adapter, BleLockStandIn lock) {
        // Given a supplier, the lock reaches the scan callbacks that exist when it advertises, not
        // only those present now.
        lock.startAdvertising(() -> ((ShadowBluetoothLeScanner) Shadow.extract(adapter.getBluetoothLeScanner())).getScanCallbacks());
        ShadowBluetoothDevice device = Shadow.extract(lock.getDevice());
        device.setName(lock.getName());
        // Runs on each GATT connection: adds the lock's service and wraps the app's callback, so
        // the lock answers the app.
        device.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.addDiscoverableService(lock.newGattService());
            shadowGatt.setGattCallback(lock.attach(gatt, shadowGatt.getGattCallback()));
        });
        return lock;
    }

    /** Runs the page's call as the page does (its JS object). */
    private void call(String json) {
        StartApp.bridge(webView).jsonCall(json);
        ShadowLooper.idleMainLooper();
    }

    /** The last script the page got, once it holds each text (up to 20 s). */
    private String awaitScript(String... texts) throws Exception {
        // String.valueOf turns a missing script into "null", so the wait keeps going instead of
        // failing.
        StartApp.await(() -> List.of(texts).stream().allMatch(String.valueOf(shadowOf(webView).getLastLoadedUrl())::contains));
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The list's row of the item with this title. */
    private static int row(ListView list, String title) {
        int row = 0;
        // String.valueOf turns a null title into "null", so the comparison never throws.
        while (!title.contentEquals(String.valueOf(((Preference) list.getAdapter().getItem(row)).getTitle()))) {
            row++;
        }
        return row;
    }

    /**
     * Collects texts depth-first through nested groups.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
