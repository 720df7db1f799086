package com.Renrivo.android.slitte.events;

/** Posted when the soft keyboard opened or closed; the value is its height in pixels. */
public class OnShowKeyboardEvent {
    private final boolean m_showing;
    private final int m_value;

    public OnShowKeyboardEvent(boolean showing, int value) {
        m_showing = showing;
        m_value = value;
    }

    public boolean isShowing() {
        return m_showing;
    }

    public int getValue() {
        return m_value;
    }
}
