package com.Renrivo.android.slitte.events;

/** Posted when the app's background data was updated. */
public class OnAppBackgroundUpdate {
    private final boolean m_bgChange;

    /** @param bgChange whether the background image changed (the container is redrawn then) */
    public OnAppBackgroundUpdate(boolean bgChange) {
        m_bgChange = bgChange;
    }

    public boolean isBgChange() {
        return m_bgChange;
    }
}
