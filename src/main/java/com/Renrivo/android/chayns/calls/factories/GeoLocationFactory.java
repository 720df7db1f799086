package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The device's location.
 */
public interface GeoLocationFactory {
    /**
     * Hands each new location to the callback until the tapp is left; a null callback stops it.
     */
    void liveGeoLocation(Callback<RequestGeoLocationCall.GeoLocation> callback);

    /**
     * Starts the location tracking in the background, which posts each location (at most every
     * interval ms and distance m; trackingType 0 GPS, else the network) to postUrl, also after a
     * restart of the app; or stops it.
     */
    void locationTracking(boolean enable, int interval, float distance, int trackingType, String postUrl);
}
