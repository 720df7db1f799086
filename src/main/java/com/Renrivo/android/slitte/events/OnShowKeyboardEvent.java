package com.Renrivo.android.slitte.events;

/** Posted when the soft keyboard opened or closed; the value is its height in pixels. */
public class OnShowKeyboardEvent {
    private boolean m_showing;
    private int m_value;

    public boolean isShowing() {
        return m_showing;
    }

    public int getValue() {
        return m_value;
    }
}
