package com.Renrivo.android.slitte.events;

/** Posted when the Google API client could not connect (the ConnectionResult's error code). */
public class OnGoogleApiClientConnectionFailed {
    private final int m_errorCode;

    public OnGoogleApiClientConnectionFailed(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
