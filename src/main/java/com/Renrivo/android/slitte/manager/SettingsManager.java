package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The site's settings as the data service delivers them (theme, login, imprint, check-in, stream …)
 * and the user's push settings per push type. Both are kept in the SharedPreferences
 * ({@link Globals#PREF_SETTINGS_LOCATION}, {@link Globals#PREF_SETTINGS_PUSH}), so they survive a
 * restart; push settings changed here are sent to the push server by {@link #sendPushSettings()}.
 */
public class SettingsManager {

    private static SettingsManager INSTANCE;

    private final Gson m_gson = new Gson();
    /**
     * Never null: parse gives an empty object for missing or bad JSON, so the getters need no null
     * check.
     */
    private JSONObject m_settings;
    /**
     * Never null either. The keys are push type ids.
     */
    private Map<Integer, PushSetting> m_pushSettings;

    private SettingsManager() {
        Context context = SlitteApp.getAppContext();
        m_settings = parse(Preferences.getPreference(context, Globals.PREF_SETTINGS_LOCATION, null));
        m_pushSettings = parsePushSettings(Preferences.getPreference(context, Globals.PREF_SETTINGS_PUSH, null));
    }

    public static synchronized SettingsManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SettingsManager();
        }
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------
    //  site settings
    // ---------------------------------------------------------------------------------------------

    /** Takes the site's settings (JSON) as the data service loaded them; they are kept for the next start. */
    public synchronized void setSettings(String json) {
        // The raw text is stored before parsing, so text that doesn't parse is kept too and gives
        // empty settings on the next start as well.
        Preferences.setPreference(SlitteApp.getAppContext(), Globals.PREF_SETTINGS_LOCATION, json);
        m_settings = parse(json);
    }

    /** The whole settings object as the SDK model, or null when none were loaded. */
    public synchronized LocationSettings getLocationSettings() {
        // An empty object means nothing was loaded or the text didn't parse. Each call builds a
        // new model, so changes to it aren't kept.
        return m_settings.length() == 0 ? null : m_gson.fromJson(m_settings.toString(), LocationSettings.class);
    }

    /** Dark or light; light when the settings name no mode. */
    public synchronized ColorManager.MODE getThemeMode() {
        int mode = m_settings.optInt("colorMode", 0);
        ColorManager.MODE[] modes = ColorManager.MODE.values();
        // The value is an index into ColorManager.MODE. A negative or too large value falls back
        // to LIGHT.
        return mode >= 0 && mode < modes.length ? modes[mode] : ColorManager.MODE.LIGHT;
    }

    /** The site's colour ("#RRGGBB"), or null. */
    public synchronized String getThemeColor() {
        return optString("color");
    }

    public synchronized boolean isForceLogin() {
        return m_settings.optBoolean("forceLogin", false);
    }

    public synchronized String getLoginDialogUrl() {
        return optString("loginDialogUrl");
    }

    public synchronized String getStreamURL() {
        return optString("streamUrl");
    }

    public synchronized Imprint getImprint() {
        JSONObject imprint = m_settings.optJSONObject("imprint");
        return imprint == null ? null : m_gson.fromJson(imprint.toString(), Imprint.class);
    }

    public synchronized String getLocationPersonID() {
        return optString("locationPersonId");
    }

    public synchronized String getFacebookID() {
        return optString("facebookId");
    }

    /** 0 shows title images above the tapps; other modes don't. */
    public synchronized int getLayoutMode() {
        return m_settings.optInt("layoutMode", 0);
    }

    public synchronized int getFont() {
        return m_settings.optInt("font", 0);
    }

    public synchronized String getHeaderBarFrontColor() {
        return optString("headerBarFrontColor");
    }

    public synchronized String getLocationName() {
        return optString("locationName");
    }

    /** 0: no Facebook connect, 1: offered, 2: required. */
    public synchronized int getFacebookConnect() {
        return m_settings.optInt("facebookConnect", 0);
    }

    public synchronized CharSequence getCheckInNotice() {
        return optString("checkInNotice");
    }

    /** Greatest distance (m) from the site at which a check-in is offered; 0 or less: none. */
    public synchronized double getMaxCheckInDistance() {
        return m_settings.optDouble("maxCheckInDistance", 0);
    }

    public synchronized double getLatitude() {
        return m_settings.optDouble("latitude", 0);
    }

    public synchronized double getLongitude() {
        return m_settings.optDouble("longitude", 0);
    }

    /** The site's analytics tracking ids; empty when there are none. */
    public synchronized ArrayList<String> getGaIds() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray array = m_settings.optJSONArray("gaIds");
        for (int i = 0; array != null && i < array.length(); i++) {
            String id = array.optString(i, null);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------------------
    //  push settings
    // ---------------------------------------------------------------------------------------------

    /** The push types the site offers, or null when the settings list none. */
    public synchronized List<PushType> getPushTypes() {
        JSONArray types = m_settings.optJSONArray("pushTypes");
        if (types == null) {
            return null;
        }
        // The anonymous subclass keeps the generic type, so Gson builds PushType objects rather
        // than maps.
        Type listType = new TypeToken<List<PushType>>() { }.getType();
        return m_gson.fromJson(types.toString(), listType);
    }

    /**
     * The setting for this push type: the stored one, else, for a type that the site offers, a new
     * one with everything on; null for another type.
     */
    public synchronized PushSetting getPushSetting(int pushTypeId) {
        PushSetting setting = m_pushSettings.get(pushTypeId);
        // The offered types are only parsed when nothing is stored for this id.
        List<PushType> types = setting == null ? getPushTypes() : null;
        for (int i = 0; types != null && i < types.size() && setting == null; i++) {
            if (types.get(i).getId() == pushTypeId) {
                setting = new PushSetting();
                // The new setting goes into the map but is persisted only by savePushSetting.
                m_pushSettings.put(pushTypeId, setting);
            }
        }
        return setting;
    }

    /**
     * Stores a setting handed out by {@link #getPushSetting(int)} after it was changed; when it
     * differs from the stored one, the settings are marked as not yet sent. A setting that didn't
     * come from here has no push type and is ignored.
     */
    public synchronized void savePushSetting(PushSetting setting) {
        // Only settings held in the map are saved. The whole map is written, not just this one.
        if (setting == null || !m_pushSettings.containsValue(setting)) {
            return;
        }
        Context context = SlitteApp.getAppContext();
        String json = m_gson.toJson(m_pushSettings);
        // Unchanged JSON leaves the unsent flag as it is.
        if (!json.equals(Preferences.getPreference(context, Globals.PREF_SETTINGS_PUSH, null))) {
            Preferences.setPreference(context, Globals.PREF_SETTINGS_PUSH, json);
            Preferences.setPreference(context, Globals.PREF_SETTINGS_PUSH_SAVED, false);
        }
    }

    /** True while push settings have changed here and the server doesn't know them yet. */
    public boolean hasUnsentPushSettings() {
        return !Preferences.getPreference(SlitteApp.getAppContext(), Globals.PREF_SETTINGS_PUSH_SAVED, true);
    }

    /** Sends the push settings to the push server when they changed since the last send. */
    public void sendPushSettings() {
        if (!hasUnsentPushSettings()) {
            return;
        }
        final String json;
        synchronized (this) {
            // Serialised under the lock; the request itself runs outside it.
            json = m_gson.toJson(m_pushSettings);
        }
        Context context = SlitteApp.getAppContext();
        String url = Preferences.getPreference(context, "PREF_PUSH_SETTINGS_URL", context.getString(R.string.push_settings_url));
        // The flag is set only on a 2xx answer. After a failure the next call sends again.
        ServerRequest.send("POST", url, json, LoginManager.getInstance().getWebToken(), sent -> {
            if (sent) {
                Preferences.setPreference(context, Globals.PREF_SETTINGS_PUSH_SAVED, true);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------

    private String optString(String key) {
        // isNull is true for a missing key and for JSON null. Both give null here, not the text
        // "null".
        return m_settings.isNull(key) ? null : m_settings.optString(key, null);
    }

    private static JSONObject parse(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    private Map<Integer, PushSetting> parsePushSettings(String json) {
        Map<Integer, PushSetting> settings = null;
        if (json != null) {
            try {
                // Gson writes map keys as strings; this type reads them back as Integer ids in
                // their stored order.
                Type mapType = new TypeToken<LinkedHashMap<Integer, PushSetting>>() { }.getType();
                settings = m_gson.fromJson(json, mapType);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Missing or unreadable JSON gives an empty map, so m_pushSettings is never null.
        return settings != null ? settings : new LinkedHashMap<>();
    }
}
