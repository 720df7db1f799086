package com.Renrivo.android.slitte;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.text.InputType;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Settings of the app mode (kiosk): which tapp is shown alone, the taps and password that open
 * this screen from it, and what the app may do meanwhile. Each change is written at once to the
 * JSON of {@link com.Renrivo.android.slitte.data.model.AppModeSettings} in PREF_SETTINGS_APP_MODE,
 * which the kiosk screen reads again when it resumes.
 */
public class AppModePreferenceActivity extends AppCompatActivity {

    static final String PREF_SETTINGS_APP_MODE = "PREF_SETTINGS_APP_MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE);
        // Only on the first creation. After a recreate the fragment manager restores the fragment
        // itself, and replacing it again would start a fresh copy of the settings.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AppModePreferenceFragment()).commit();
        }
    }

    /**
     * Always returns an object. Nothing stored, unparseable JSON, or JSON that is not an object
     * (getAsJsonObject throws) all give an empty one.
     */
    static JsonObject readSettings(Context context) {
        String json = Preferences.getPreference(context, PREF_SETTINGS_APP_MODE, null);
        try {
            if (json != null) {
                return JsonParser.parseString(json).getAsJsonObject();
            }
        } catch (Exception e) {
            // unreadable: start anew
        }
        return new JsonObject();
    }

    public static class AppModePreferenceFragment extends PreferenceFragment {

        private JsonObject m_settings;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Context context = getActivity();
            // Every listener edits this one object, and save() writes all of it back, so each
            // change keeps the others.
            m_settings = readSettings(context);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

            screen.addPreference(flag(new SwitchPreference(context), "enabled", R.string.appmode_enabled));
            screen.addPreference(number("tappId", R.string.appmode_tapp_id, 0));
            screen.addPreference(number("tapCount", R.string.appmode_tap_count, 5));
            EditTextPreference password = new EditTextPreference(context);
            // Not persistent, so nothing goes to the default SharedPreferences under its own key.
            // The JSON in PREF_SETTINGS_APP_MODE is the only store.
            password.setPersistent(false);
            password.setTitle(R.string.appmode_password);
            password.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // A missing or JSON-null password shows as empty.
            password.setText(m_settings.has("password") && !m_settings.get("password").isJsonNull()
                    ? m_settings.get("password").getAsString() : "");
            password.setOnPreferenceChangeListener((preference, value) -> {
                String text = String.valueOf(value);
                // An empty entry removes the key instead of storing "", so an empty password and
                // no password are the same.
                if (TextUtils.isEmpty(text)) {
                    m_settings.remove("password");
                } else {
                    m_settings.addProperty("password", text);
                }
                save();
                return true;
            });
            screen.addPreference(password);
            screen.addPreference(number("automaticClose", R.string.appmode_automatic_close, 0));
            screen.addPreference(flag(new CheckBoxPreference(context), "nfcAlwaysEnabled", R.string.appmode_nfc_always_enabled));
            screen.addPreference(flag(new CheckBoxPreference(context), "forceRestartAfterLeaving", R.string.appmode_force_restart));
            screen.addPreference(flag(new CheckBoxPreference(context), "deactivateLogin", R.string.appmode_deactivate_login));
            screen.addPreference(flag(new CheckBoxPreference(context), "deactivateLogout", R.string.appmode_deactivate_logout));
            setPreferenceScreen(screen);
        }

        private Preference flag(TwoStatePreference preference, String name, int title) {
            // The state lives only in m_settings; a missing key shows as unchecked.
            preference.setPersistent(false);
            preference.setTitle(title);
            preference.setChecked(m_settings.has(name) && m_settings.get(name).getAsBoolean());
            preference.setOnPreferenceChangeListener((p, value) -> {
                // Two-state preferences always deliver a Boolean here.
                m_settings.addProperty(name, (Boolean) value);
                save();
                return true;
            });
            return preference;
        }

        private Preference number(String name, int title, int defaultValue) {
            EditTextPreference preference = new EditTextPreference(getActivity());
            preference.setPersistent(false);
            preference.setTitle(title);
            preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // A missing key shows the default but doesn't write it; only a user change adds the
            // key.
            int value = m_settings.has(name) ? m_settings.get(name).getAsInt() : defaultValue;
            preference.setText(String.valueOf(value));
            preference.setSummary(String.valueOf(value));
            preference.setOnPreferenceChangeListener((p, newValue) -> {
                try {
                    // Surrounding blanks are trimmed. Returning false rejects the entry and leaves
                    // JSON and summary unchanged, e.g. "" or "99999999999", which overflows int.
                    int number = Integer.parseInt(String.valueOf(newValue).trim());
                    m_settings.addProperty(name, number);
                    save();
                    // The summary is updated only after the value was saved, so it always shows
                    // the stored number.
                    p.setSummary(String.valueOf(number));
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            });
            return preference;
        }

        private void save() {
            Preferences.setPreference(getActivity(), PREF_SETTINGS_APP_MODE, m_settings.toString());
        }
    }
}
