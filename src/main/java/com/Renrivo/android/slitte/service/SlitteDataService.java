package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renrivo.utilities.logger.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the site's data on request: the tapps (tab groups) go into TabManager, after which
 * OnTabsChangedEvent and OnUpdateCompleteEvent are posted. The site data server's address is the
 * setting PREF_SITE_DATA_URL, else the string site_data_url; the tapps are read from
 * {address}/{siteId}/tapps as {"timestamp": n, "groups": [TabGroup…]}.
 */
public class SlitteDataService extends Service {
    private static final String TAG = "SlitteDataService";
    public static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";
    public static final String EXTRA_DATA_PARAM = "EXTRA_DATA_PARAM";

    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient m_client = new OkHttpClient();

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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? null : intent.getStringExtra(EXTRA_DATA_TYPE);
        final Globals.eDataTypes dataType = type == null ? Globals.eDataTypes.None : Globals.eDataTypes.valueOf(type);
        m_executor.execute(() -> load(dataType));
        return START_NOT_STICKY;
    }

    /** Only the tapps are served by the site data server; other kinds complete with nothing new. */
    void load(Globals.eDataTypes dataType) {
        if (dataType == Globals.eDataTypes.All || dataType == Globals.eDataTypes.Tabs) {
            try {
                SiteTapps tapps = fetchTapps();
                if (tapps != null && tapps.groups != null && tapps.timestamp != TabManager.getINSTANCE().getTimestamp()) {
                    TabManager.getINSTANCE().setTabGroups(tapps.groups, tapps.timestamp);
                    EventBus.getInstance().post(new OnTabsChangedEvent(false));
                }
            } catch (Exception ex) {
                Log.w(TAG, ex, "loading the tapps failed");
            }
        }
        EventBus.getInstance().post(new OnUpdateCompleteEvent(dataType));
    }

    private SiteTapps fetchTapps() throws Exception {
        String base = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SITE_DATA_URL",
                SlitteApp.getAppContext().getString(R.string.site_data_url));
        Request request = new Request.Builder().url(base + "/" + SlitteApp.getSiteID() + "/tapps").build();
        try (Response response = m_client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "tapps request answered " + response.code());
                return null;
            }
            return new Gson().fromJson(response.body().string(), SiteTapps.class);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        m_executor.shutdown();
        super.onDestroy();
    }
}
