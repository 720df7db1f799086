package com.Renrivo.android.slitte.events;

/** Posted when the Instagram sign-in page returned: the authorization code, or cancelled. */
public class OnInstaLoggedInEvent {
    private final String m_accessCode;
    private final boolean m_canceled;

    public OnInstaLoggedInEvent(String accessCode, boolean canceled) {
        m_accessCode = accessCode;
        m_canceled = canceled;
    }

    public String getAccessCode() {
        return m_accessCode;
    }

    public boolean getCanceled() {
        return m_canceled;
    }
}
