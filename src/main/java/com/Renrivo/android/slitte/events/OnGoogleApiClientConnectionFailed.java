package com.Renrivo.android.slitte.events;

/** Posted when the Google API client could not connect (the ConnectionResult's error code). */
public class OnGoogleApiClientConnectionFailed {
    public OnGoogleApiClientConnectionFailed(int errorCode) {
    }
}
