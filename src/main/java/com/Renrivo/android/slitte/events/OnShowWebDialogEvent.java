package com.Renrivo.android.slitte.events;

/** Posted when the web dialog was shown or dismissed. */
public class OnShowWebDialogEvent {
    private final boolean m_shown;

    public OnShowWebDialogEvent(boolean shown) {
        m_shown = shown;
    }

    public boolean isShown() {
        return m_shown;
    }
}
