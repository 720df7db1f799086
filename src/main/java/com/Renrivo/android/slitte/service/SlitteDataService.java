package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renrivo.utilities.logger.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the site's data on request from the site data server (the setting PREF_SITE_DATA_URL,
 * else the string site_data_url), each kind from {address}/{siteId}/{kind} into the store that
 * its readers use, and posts OnUpdateCompleteEvent with the requested kind when done:
 * <ul>
 * <li>Tabs: the tapps ({"timestamp": n, "groups": [TabGroup…]}) into TabManager, then OnTabsChangedEvent;</li>
 * <li>Settings: the site's settings into SettingsManager;</li>
 * <li>User: with the user's token, the user's UAC groups ({"UACGroups": {"Items": [{"GroupID", "Name",
 * "Active"}]}}) into the login session;</li>
 * <li>Album: the albums ({"timestamp": n, "albums": [Album…]}) into DBAlbumsManager;</li>
 * <li>All: all of these, the user's data only when logged in;</li>
 * <li>PushRegistration: sends the device's push token (SlitteDataConnector).</li>
 * </ul>
 * The extra GET_MYCHAYNS_PUSH completes the sites' push settings that lack a name with the site's
 * name, icon and colours from {address}/{siteId}/info. Other kinds (Suffixes: the tapps carry
 * their badges; ADS) complete with nothing new, as nothing reads them.
 */
public class SlitteDataService extends Service {
    private static final String TAG = "SlitteDataService";
    public static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";
    public static final String EXTRA_DATA_PARAM = "EXTRA_DATA_PARAM";

    /**
     * One thread runs the requests in start order, so two loads never overlap.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient m_client = new OkHttpClient();
    private final Gson m_gson = new Gson();

    public static class DataIntentFactory {
        public static Intent createDataRequestIntent(Globals.eDataTypes type) {
            return createDataRequestIntent(type, 0);
        }

        public static Intent createDataRequestIntent(Globals.eDataTypes type, int param) {
            Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
            intent.putExtra(EXTRA_DATA_TYPE, type.name());
            intent.putExtra(EXTRA_DATA_PARAM, param);
            return intent;
        }
    }

    static class SiteTapps {
        @SerializedName("timestamp")
        int timestamp;
        @SerializedName("groups")
        ArrayList<TabGroup> groups;
    }

    static class SiteAlbums {
        @SerializedName("timestamp")
        int timestamp;
        @SerializedName("albums")
        ArrayList<Album> albums;
    }

    private interface Step {
        void run() throws Exception;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? null : intent.getStringExtra(EXTRA_DATA_TYPE);
        // The type must be the name of an eDataTypes constant, as DataIntentFactory writes it. No
        // type means None.
        final Globals.eDataTypes dataType = type == null ? Globals.eDataTypes.None : Globals.eDataTypes.valueOf(type);
        // Only the int 1 asks for the sites' push settings.
        final boolean sitePush = intent != null && intent.getIntExtra("GET_MYCHAYNS_PUSH", 0) == 1;
        m_executor.execute(() -> load(dataType, sitePush));
        return START_NOT_STICKY;
    }

    /**
     * Steps run in this order. A failed step is logged and the others still run. The completion
     * event is posted always, even when every step failed.
     */
    void load(Globals.eDataTypes dataType, boolean sitePush) {
        boolean all = dataType == Globals.eDataTypes.All;
        if (all || dataType == Globals.eDataTypes.Tabs) {
            step("tapps", this::loadTapps);
        }
        if (all || dataType == Globals.eDataTypes.Settings) {
            step("settings", () -> SettingsManager.getINSTANCE().setSettings(fetch("settings", false)));
        }
        // Skipped when logged out, because the request needs the user's web token.
        if ((all || dataType == Globals.eDataTypes.User) && LoginManager.getInstance().isLoggedIn()) {
            step("user", this::loadUser);
        }
        if (all || dataType == Globals.eDataTypes.Album) {
            step("albums", this::loadAlbums);
        }
        // Never part of All; it runs only when requested on its own.
        if (dataType == Globals.eDataTypes.PushRegistration) {
            step("push registration", () -> new SlitteDataConnector().saveDeviceToken());
        }
        if (sitePush) {
            step("sites' push settings", this::loadSitePushData);
        }
        EventBus.getInstance().post(new OnUpdateCompleteEvent(dataType));
    }

    private void loadTapps() throws IOException {
        SiteTapps tapps = m_gson.fromJson(fetch("tapps", false), SiteTapps.class);
        // The tabs are replaced only when the server's timestamp differs from the stored one. A
        // missing "timestamp" reads as 0. An equal timestamp changes nothing and posts no
        // OnTabsChangedEvent.
        if (tapps != null && tapps.groups != null && tapps.timestamp != TabManager.getINSTANCE().getTimestamp()) {
            TabManager.getINSTANCE().setTabGroups(tapps.groups, tapps.timestamp);
            EventBus.getInstance().post(new OnTabsChangedEvent(false));
        }
    }

    private void loadUser() throws Exception {
        // A missing UACGroups, Items or GroupID throws, and the session keeps its old groups. Name
        // defaults to "" and Active to true.
        JSONArray items = new JSONObject(fetch("user", true)).getJSONObject("UACGroups").getJSONArray("Items");
        ArrayList<UACGroup> groups = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject group = items.getJSONObject(i);
            groups.add(new UACGroup(group.getInt("GroupID"), group.optString("Name"), group.optBoolean("Active", true)));
        }
        LoginManager.getInstance().getTobitSession().setUACGroups(groups);
    }

    private void loadAlbums() throws IOException {
        SiteAlbums albums = m_gson.fromJson(fetch("albums", false), SiteAlbums.class);
        // The timestamp is stored only after the albums were saved. If saving throws, the next
        // load tries again.
        if (albums != null && albums.albums != null
                && albums.timestamp != Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_ALBUMS_TIMESTAMP, 0)) {
            DBAlbumsManager.getInstance().setAlbums(albums.albums);
            Preferences.setPreference(SlitteApp.getAppContext(), Globals.PREF_ALBUMS_TIMESTAMP, albums.timestamp);
        }
    }

    private void loadSitePushData() {
        MyChaynsPushDatas datas = MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas();
        if (datas == null) {
            return;
        }
        // Walks over a copy. Entries added during the requests wait for the next load.
        for (MyChaynsPushData data : new ArrayList<>(datas.getDatas())) {
            if (data != null && data.getName() == null) {
                // a site whose info can't be had stays without a name; the others are completed
                step("info of site " + data.getSiteId(), () -> data.setSiteInfo(m_gson.fromJson(fetch(data.getSiteId(), "info", false), MyChaynsPushData.class)));
            }
        }
        // Saved even when every site's info failed. Those sites simply keep no name.
        MyChaynsPushManager.getINSTANCE().saveMyChaynsPush(datas);
    }

    /**
     * Catches exceptions only; errors pass through to the executor.
     */
    private static void step(String kind, Step step) {
        try {
            step.run();
        } catch (Exception ex) {
            Log.w(TAG, ex, "loading the " + kind + " failed");
        }
    }

    private String fetch(String kind, boolean asUser) throws IOException {
        return fetch(SlitteApp.getSiteID(), kind, asUser);
    }

    /** The answer's body; an IOException when the server answers with an error. */
    private String fetch(String siteId, String kind, boolean asUser) throws IOException {
        // Example: base {base}, site 123 and kind tapps give {base}/123/tapps.
        String base = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SITE_DATA_URL",
                SlitteApp.getAppContext().getString(R.string.site_data_url));
        Request.Builder request = new Request.Builder().url(base + "/" + siteId + "/" + kind);
        if (asUser) {
            request.header("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
        }
        // Closing the response frees the connection. The body is read exactly once.
        try (Response response = m_client.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(kind + " request answered " + response.code());
            }
            return response.body().string();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Loads already queued still finish, but no new ones are accepted.
        m_executor.shutdown();
        super.onDestroy();
    }
}
