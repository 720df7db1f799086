package com.Renrivo.android.slitte.events;

/** Posted when the app's background data was updated. */
public class OnAppBackgroundUpdate {
    private boolean m_bgChange;

    public boolean isBgChange() {
        return m_bgChange;
    }
}
