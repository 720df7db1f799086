package com.Renrivo.android.slitte.fragments.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * The developer options of the settings: the settings that the app reads but no other screen
 * sets — web view debugging (PREF_WEBVIEW_DEBUGGING), the code API's live server
 * (CHAYNS_CODE_LIVE_URL), a fixed colour mode (PREF_DARK_MODE_TEST; "system" removes it) and
 * the smart client's display URL (PREF_DISPLAY_URL; empty removes it).
 */
public class SlitteAdvancedPreferenceFragment extends PreferenceFragment {

    /**
     * The key's presence alone means a mode is fixed; its value then picks dark (true) or light
     * (false).
     */
    static final String PREF_DARK_MODE_TEST = "PREF_DARK_MODE_TEST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        CheckBoxPreference webViewDebugging = new CheckBoxPreference(getActivity());
        webViewDebugging.setKey("PREF_WEBVIEW_DEBUGGING");
        webViewDebugging.setTitle(R.string.dev_webview_debugging);
        // The default applies only until the box is first toggled; after that the preference
        // stores its own value under the key.
        webViewDebugging.setDefaultValue(true);
        screen.addPreference(webViewDebugging);

        CheckBoxPreference codeApiLive = new CheckBoxPreference(getActivity());
        codeApiLive.setKey("CHAYNS_CODE_LIVE_URL");
        codeApiLive.setTitle(R.string.dev_code_api_live);
        codeApiLive.setDefaultValue(true);
        screen.addPreference(codeApiLive);

        // Stored as a flag that exists only while a mode is fixed, as the colour code reads it.
        ListPreference darkMode = new ListPreference(getActivity());
        // Not persistent: the list's string value must never be stored under a key, because
        // setDarkModeTest writes the boolean flag instead.
        darkMode.setPersistent(false);
        darkMode.setTitle(R.string.dev_dark_mode);
        darkMode.setEntries(R.array.dev_dark_mode_entries);
        darkMode.setEntryValues(R.array.dev_dark_mode_values);
        // Maps the stored flag back to a list value: key absent gives system, true gives dark,
        // false gives light.
        darkMode.setValue(!Preferences.exists(getActivity(), PREF_DARK_MODE_TEST) ? "system"
                : Preferences.getPreference(getActivity(), PREF_DARK_MODE_TEST, false) ? "dark" : "light");
        darkMode.setSummary(darkMode.getEntry());
        darkMode.setOnPreferenceChangeListener((preference, value) -> {
            setDarkModeTest(String.valueOf(value));
            darkMode.setValue(String.valueOf(value));
            darkMode.setSummary(darkMode.getEntry());
            // Returning false keeps the preference from saving the value itself; value and summary
            // are set by hand above.
            return false;
        });
        screen.addPreference(darkMode);

        EditTextPreference displayUrl = new EditTextPreference(getActivity());
        // Not persistent, so the URL is written only through Preferences in the listener below.
        displayUrl.setPersistent(false);
        displayUrl.setTitle(R.string.dev_display_url);
        displayUrl.setText(Preferences.getPreference(getActivity(), "PREF_DISPLAY_URL", null));
        displayUrl.setSummary(displayUrl.getText());
        displayUrl.setOnPreferenceChangeListener((preference, value) -> {
            String url = String.valueOf(value).trim();
            // Whitespace-only input is empty after trim and is stored as null.
            Preferences.setPreference(getActivity(), "PREF_DISPLAY_URL", TextUtils.isEmpty(url) ? null : url);
            displayUrl.setText(url);
            displayUrl.setSummary(url);
            return false;
        });
        screen.addPreference(displayUrl);

        setPreferenceScreen(screen);
    }

    private void setDarkModeTest(String mode) {
        if ("system".equals(mode)) {
            // Removing the key, not storing false, is what selects system: a stored false would
            // fix light mode.
            getPreferenceManager().getSharedPreferences().edit().remove(PREF_DARK_MODE_TEST).apply();
        } else {
            Preferences.setPreference(getActivity(), PREF_DARK_MODE_TEST, "dark".equals(mode));
        }
    }
}
