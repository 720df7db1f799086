package com.Renrivo.android.slitte.events;

/** Asks the main screen to switch NFC reading on or off. */
public class OnNFCEvent {
    private final boolean m_activate;

    public OnNFCEvent(boolean activate) {
        m_activate = activate;
    }

    public boolean isActivate() {
        return m_activate;
    }
}
