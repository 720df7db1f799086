package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.Renrivo.android.slitte.SlitteApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The data web pages keep in the app between visits ("app cache"): entries by key, each with an
 * expiry and the ids of the tapps it belongs to. {@link #checkCache()} drops entries that expired
 * or whose tapps are all gone from the tab list.
 */
public class AppCacheManager {

    /**
     * A file of its own: checkCache walks every key in it, so nothing else may be stored here.
     */
    private static final String PREFS_NAME = "appcache";

    private static AppCacheManager INSTANCE;

    private final SharedPreferences m_prefs;

    private AppCacheManager() {
        m_prefs = SlitteApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppCacheManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AppCacheManager();
        }
        return INSTANCE;
    }

    /**
     * Stores {@code data} under {@code key} for {@code durationSeconds} (0 or less: no expiry),
     * belonging to the tapps {@code tappIds} (null or empty: to none in particular).
     */
    public void setCache(String key, String data, int durationSeconds, List<Integer> tappIds) {
        try {
            JSONObject entry = new JSONObject()
                    .put("data", data)
                    .put("expires", durationSeconds > 0 ? System.currentTimeMillis() + durationSeconds * 1000L : 0L)
                    .put("tags", tappIds == null ? new JSONArray() : new JSONArray(tappIds));
            m_prefs.edit().putString(key, entry.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The data stored under the key, or null when there is none or it expired. */
    public String getCache(String key) {
        JSONObject entry = entry(m_prefs.getString(key, null));
        // An expired entry stays stored until checkCache removes it; it is only hidden here.
        return entry == null || isExpired(entry) ? null : entry.optString("data", null);
    }

    /** Drops the entries that expired or whose tapps are no longer in the tab list. */
    public void checkCache() {
        SharedPreferences.Editor editor = m_prefs.edit();
        for (Map.Entry<String, ?> stored : m_prefs.getAll().entrySet()) {
            // A value that is not a String was not written by setCache; it counts as unreadable
            // and is removed.
            JSONObject entry = entry(stored.getValue() instanceof String ? (String) stored.getValue() : null);
            // One editor, applied once after the loop, so the map being iterated never changes
            // during iteration.
            if (entry == null || isExpired(entry) || !hasLiveTapp(entry.optJSONArray("tags"))) {
                editor.remove(stored.getKey());
            }
        }
        editor.apply();
    }

    private static boolean isExpired(JSONObject entry) {
        long expires = entry.optLong("expires", 0);
        // 0 means no expiry; only a positive time already in the past has expired.
        return expires > 0 && expires < System.currentTimeMillis();
    }

    private static boolean hasLiveTapp(JSONArray tags) {
        if (tags == null || tags.length() == 0) {
            // No tags: kept, since the entry belongs to no tapp in particular.
            return true;
        }
        for (int i = 0; i < tags.length(); i++) {
            // Kept while at least one tagged tapp still exists; a non-numeric tag reads as 0.
            if (TabManager.getINSTANCE().getTapp(tags.optInt(i)) != null) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject entry(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
