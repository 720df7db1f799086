package com.Renrivo.android.slitte.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The kiosk ("app mode") settings, kept as JSON in the setting {@code PREF_SETTINGS_APP_MODE}:
 * one tapp shown alone, the taps and password that open the settings from it, and what the app
 * may do meanwhile.
 */
public class AppModeSettings {

    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("tappId")
    private int tappId;
    /** Quick taps on the hidden menu item that open the app-mode settings. */
    @SerializedName("tapCount")
    private int tapCount = 5;
    @SerializedName("password")
    private String password;
    /** Seconds after which the password dialog closes by itself (0: it stays). */
    @SerializedName("automaticClose")
    private int automaticClose;
    @SerializedName("nfcAlwaysEnabled")
    private boolean nfcAlwaysEnabled;
    @SerializedName("forceRestartAfterLeaving")
    private boolean forceRestartAfterLeaving;
    @SerializedName("deactivateLogin")
    private boolean deactivateLogin;
    @SerializedName("deactivateLogout")
    private boolean deactivateLogout;

    public boolean isEnabled() {
        return enabled;
    }

    public int getTappId() {
        return tappId;
    }

    public int getTapCount() {
        return tapCount;
    }

    public String getPassword() {
        return password;
    }

    public int getAutomaticClose() {
        return automaticClose;
    }

    public boolean isNFCAlwaysEnabled() {
        return nfcAlwaysEnabled;
    }

    public boolean isForceRestartAfterLeaving() {
        return forceRestartAfterLeaving;
    }

    public boolean isDeactivateLogin() {
        return deactivateLogin;
    }

    public boolean isDeactivateLogout() {
        return deactivateLogout;
    }
}
