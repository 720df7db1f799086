/*
 * Models one push-notification preference row whose display, sound, vibration and optional voice
 * flags live in a shared PushSetting. Getters and setters read and write that object directly.
 * getDrawable and getBackgroundDrawable derive the checkbox image and row background from the
 * current flags. A key of 0 marks a row that follows the display flag alone; any other key
 * combines all the flags. The labels and drawables are loaded from the app context as fields, so
 * SlitteApp must already have a context when a row is created.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class ThreeStateCheckBoxPreference {

    private String m_title = null;
    private String m_summary = null;
    private int key = 0;
    private boolean enabled = true;

    private String m_sActiveSound = "Sound";
    private String m_sActiveVibrate = SlitteApp.getAppContext().getString(R.string.title_push_vibration);
    private String m_sText2Speech = SlitteApp.getAppContext().getString(R.string.title_push_language);
    private Drawable m_dUnChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_settings_unchecked);
    private Drawable m_dChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_checked_transparent);
    private Drawable m_dTristate = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_checked_2);
    private Drawable m_background = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.round_rectangle);

    public PushSetting getSettings() {
        return settings;
    }

    /**
     * Must be non-null: every flag getter and setter reads or writes it directly.
     */
    private PushSetting settings;


    public enum States {
        UNCHECKED,
        CHECKED,
        TRISTATE,
    }

    public ThreeStateCheckBoxPreference(String m_title, String m_summary, int key, PushSetting settings) {
        this.m_title = m_title;
        this.m_summary = m_summary;
        this.key = key;
        this.settings = settings;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSummary() {
        return m_summary;
    }

    public void setSummary(String summary) {
        this.m_summary = summary;
    }

    public int getKey() {
        return key;
    }

    /**
     * For key 0, checked follows the display flag alone. For other keys, the box is checked only
     * when sound, vibration and display are all on and voice is on or absent (null). If any single
     * flag is on, it shows the tristate image; if none are, it stays unchecked. For example, sound
     * on, vibration off and display on gives the tristate image.
     */
    public Drawable getDrawable() {
        Drawable dDrawable = m_dUnChecked;

        if (key == 0) {
            if (getActivePush()) {
                dDrawable = m_dChecked;
            } else {
                dDrawable = m_dUnChecked;
            }
        } else {
            // alle an
            if (getActiveSound() && getActiveVibrate() && getActivePush() && (getActiveSpeech() == null || getActiveSpeech())) {
                dDrawable = m_dChecked;
            }
            // sound aktiv
            else if (getActiveSound()) {
                dDrawable = m_dTristate;
            }
            // vibration aktiv
            else if (getActiveVibrate()) {
                dDrawable = m_dTristate;
            }
            // push aktiv
            else if (getActivePush()) {
                dDrawable = m_dTristate;
            }
            // speech aktiv
            else if (getActiveSpeech() != null && getActiveSpeech()) {
                dDrawable = m_dTristate;
            }
        }

        if (!SlitteApp.isChaynsApp()) {
            // Outside the chayns app the chosen image is tinted with the menu active colour.
            // mutate() keeps that tint off other drawables loaded from the same resource.
            dDrawable.mutate().setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_IN);
        }
        return dDrawable;
    }

    /**
     * Returns null when nothing relevant is active, so callers get no background for an all-off
     * row; for key 0 only the display flag counts.
     */
    public Drawable getBackgroundDrawable() {
        Drawable dDrawable = null;

        if (key == 0) {
            if (getActivePush()) {
                dDrawable = m_background;
            }
        } else {
            // mindestens eine aktiv
            if (getActiveSound() || getActiveVibrate() || getActivePush() || (getActiveSpeech() != null && getActiveSpeech())) {
                dDrawable = m_background;
            }
        }

        return dDrawable;
    }

    public boolean getActivePush() {
        return settings.isDisplay();
    }

    public void setActivePush(boolean active) {
        settings.setDisplay(active);
    }

    public boolean getActiveSound() {
        return settings.isSound();
    }

    public void setActiveSound(boolean active) {
        settings.setSound(active);
    }

    public boolean getActiveVibrate() {
        return settings.isVibration();
    }

    /**
     * Boxed Boolean: null means the setting has no voice option, which the drawable logic and
     * setEnabled both handle.
     */
    public Boolean getActiveSpeech() {
        return settings.getVoice();
    }

    public void setActiveVibrate(boolean active) {
        settings.setVibration(active);
    }

    public void setActiveSpeech(boolean active) {
        settings.setVoice(active);
    }

    public String getActiveSoundString() {
        return m_sActiveSound;
    }

    public String getActiveVibrateString() {
        return m_sActiveVibrate;
    }

    public String getActiveSpeachString() {
        return m_sText2Speech;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Switches display, sound and vibration on or off together. Voice is written only when it
     * already has a value, so a null voice stays null.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            setActivePush(true);
            setActiveSound(true);
            setActiveVibrate(true);
            if (getActiveSpeech() != null) {
                setActiveSpeech(true);
            }
        } else {
            setActivePush(false);
            setActiveSound(false);
            setActiveVibrate(false);
            if (getActiveSpeech() != null) {
                setActiveSpeech(false);
            }
        }
    }
}
