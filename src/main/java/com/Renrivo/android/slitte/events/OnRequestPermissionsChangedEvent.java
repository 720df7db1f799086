package com.Renrivo.android.slitte.events;

/** Posted when a request for further (Facebook) permissions ended: granted or not. */
public class OnRequestPermissionsChangedEvent {
    private final boolean m_success;

    public OnRequestPermissionsChangedEvent(boolean success) {
        m_success = success;
    }

    public boolean isSuccess() {
        return m_success;
    }
}
