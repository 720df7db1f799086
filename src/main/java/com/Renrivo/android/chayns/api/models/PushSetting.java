package com.Renrivo.android.chayns.api.models;

/**
 * How pushes of one type are delivered: shown at all, with sound, vibration and voice.
 */
public class PushSetting {
    /**
     * Each flag is true when the JSON lacks it, because Gson keeps initialisers through the
     * default constructor.
     */
    private boolean display = true;
    private boolean sound = true;
    private boolean vibration = true;
    /**
     * Boxed so that "no voice option" (null) differs from false. Once set, it cannot go back to
     * null.
     */
    private Boolean voice;

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    /**
     * Null when the type has no voice option.
     */
    public Boolean getVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }
}
