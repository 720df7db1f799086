package com.Renrivo.android.slitte.events;

/** Posted when the PayPal sign-in page returned: the authorization code, or cancelled. */
public class OnPaypalLoggedInEvent {
    private final String m_accessCode;
    private final boolean m_canceled;

    public OnPaypalLoggedInEvent(String accessCode, boolean canceled) {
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
