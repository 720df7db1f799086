package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.google.gson.Gson;

import java.util.Iterator;

/**
 * The push settings per site (which sites may send the user push messages). They are kept in
 * the SharedPreferences ({@link Globals#PREF_SETTINGS_MYCHAYNS_PUSH}); changes made here are sent
 * to the push server by {@link #sendMyChaynsPush()}.
 */
public class MyChaynsPushManager {

    /**
     * True when the stored settings have reached the push server; every read defaults to true, so
     * a missing value counts as sent.
     */
    private static final String PREF_SENT = "PREF_SETTINGS_MYCHAYNS_PUSH_SENT";

    private static MyChaynsPushManager INSTANCE;

    private final Gson m_gson = new Gson();
    private MyChaynsPushDatas m_datas;

    private MyChaynsPushManager() {
        String json = Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_SETTINGS_MYCHAYNS_PUSH, null);
        if (json != null) {
            // A stored value that doesn't parse is dropped: m_datas stays null, as if nothing were
            // stored.
            try {
                m_datas = m_gson.fromJson(json, MyChaynsPushDatas.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized MyChaynsPushManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new MyChaynsPushManager();
        }
        return INSTANCE;
    }

    /** All sites' push settings, or null when none are stored. */
    public synchronized MyChaynsPushDatas getMyChaynsPushDatas() {
        return m_datas;
    }

    /** Replaces the sites' push settings with these (e.g. as edited in the push settings list). */
    public synchronized void saveMyChaynsPush(MyChaynsPushDatas datas) {
        m_datas = datas;
        store();
    }

    /** The push setting of the site with this id (e.g. "77890-12345"), or null. */
    public synchronized MyChaynsPushData getMyChaynsPushData(String siteId) {
        if (m_datas == null || siteId == null) {
            return null;
        }
        for (MyChaynsPushData data : m_datas.getDatas()) {
            // Site ids match without regard to case; null entries in the list are skipped.
            if (data != null && siteId.equalsIgnoreCase(data.getSiteId())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Takes the lock through getMyChaynsPushData.
     */
    public boolean isMyChaynsPushExist(String siteId) {
        return getMyChaynsPushData(siteId) != null;
    }

    /**
     * Adds a site's push setting (a site of the same id is replaced) and sends the settings; the
     * callback, when given, gets whether the server took them.
     */
    public void addMyChaynsPushContents(MyChaynsPushData data, IValueCallback<Boolean> callback) {
        synchronized (this) {
            if (m_datas == null) {
                m_datas = new MyChaynsPushDatas();
            }
            // data must not be null. The lock is re-entrant, so this synchronized call is fine
            // here. Removing the old entry first keeps at most one setting per site id.
            MyChaynsPushData old = getMyChaynsPushData(data.getSiteId());
            if (old != null) {
                m_datas.getDatas().remove(old);
            }
            m_datas.getDatas().add(data);
            store();
        }
        // Called outside the lock; send takes it only to serialise the settings. It sends even
        // when store found nothing changed.
        send(callback);
    }

    /**
     * Removes the push setting of the site with this location id (the list may have dropped it
     * already: what is left is stored).
     */
    public synchronized void removeMyChaynsPushData(int locationId) {
        if (m_datas == null) {
            return;
        }
        // Removes every entry with this location id, not only the first.
        for (Iterator<MyChaynsPushData> it = m_datas.getDatas().iterator(); it.hasNext(); ) {
            MyChaynsPushData data = it.next();
            if (data != null && data.getLocationId() == locationId) {
                it.remove();
            }
        }
        // store writes nothing and leaves the sent flag alone when the list didn't change.
        store();
    }

    /** Switches the push messages of the site with this location id on or off. */
    public synchronized void updateMyChaynsPushData(int locationId, boolean enabled) {
        if (m_datas == null) {
            return;
        }
        for (MyChaynsPushData data : m_datas.getDatas()) {
            if (data != null && data.getLocationId() == locationId) {
                data.setEnabled(enabled);
            }
        }
        store();
    }

    /** Forgets all sites' push settings (logout, new app version); they are loaded anew. */
    public synchronized void clearChaynsPushDatas() {
        m_datas = null;
        Context context = SlitteApp.getAppContext();
        Preferences.setPreference(context, Globals.PREF_SETTINGS_MYCHAYNS_PUSH, null);
        Preferences.setPreference(context, Globals.PREF_MYCHAYNS_PUSH_TIMESTAMP, 0);
        // Marked as sent so that sendMyChaynsPush doesn't post the emptied settings.
        Preferences.setPreference(context, PREF_SENT, true);
    }

    /** True while changes made here haven't reached the push server. */
    public boolean hasUnsentChanges() {
        return !Preferences.getPreference(SlitteApp.getAppContext(), PREF_SENT, true);
    }

    /** Sends the sites' push settings to the push server when they changed since the last send. */
    public void sendMyChaynsPush() {
        if (hasUnsentChanges()) {
            send(null);
        }
    }

    private void send(IValueCallback<Boolean> callback) {
        final String json;
        synchronized (this) {
            // With no settings, an empty MyChaynsPushDatas is sent instead of null.
            json = m_gson.toJson(m_datas != null ? m_datas : new MyChaynsPushDatas());
        }
        Context context = SlitteApp.getAppContext();
        // A URL stored in the preferences overrides the one from the resources. The callback runs
        // on OkHttp's background thread.
        ServerRequest.send("POST", Preferences.getPreference(context, "PREF_MYCHAYNS_PUSH_URL", context.getString(R.string.mychayns_push_url)), json, LoginManager.getInstance().getWebToken(), sent -> {
            if (sent) {
                // Only a 2xx answer clears the flag; after a failure it stays unsent, so the next
                // sendMyChaynsPush tries again.
                Preferences.setPreference(context, PREF_SENT, true);
            }
            if (callback != null) {
                callback.callback(sent);
            }
        });
    }

    /** Persists the settings; when they differ from the stored ones, they are marked as not sent. */
    private void store() {
        Context context = SlitteApp.getAppContext();
        String json = m_datas == null ? null : m_gson.toJson(m_datas);
        String stored = Preferences.getPreference(context, Globals.PREF_SETTINGS_MYCHAYNS_PUSH, null);
        // Equal JSON, or null on both sides, means no change, so the sent flag is kept.
        if (json == null ? stored == null : json.equals(stored)) {
            return;
        }
        Preferences.setPreference(context, Globals.PREF_SETTINGS_MYCHAYNS_PUSH, json);
        Preferences.setPreference(context, PREF_SENT, false);
    }
}
