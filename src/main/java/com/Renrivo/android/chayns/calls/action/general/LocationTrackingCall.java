package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Starts the location tracking in the background, which posts each location to postUrl (at most
 * every interval ms and distance m; trackingType 0 GPS, else the network); enable false stops it.
 */
public class LocationTrackingCall extends BaseChaynsCall {
    /**
     * Defaults to true. interval, distance and trackingType default to 0 when absent, and a
     * trackingType of 0 means GPS.
     */
    private boolean enable = true;
    private int interval;
    private float distance;
    private int trackingType;
    private String postUrl;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // There is no callback. The locations go only to postUrl, which may be null when the page
        // leaves it out.
        _requestHandler.getCallInterface().locationTracking(enable, interval, distance, trackingType, postUrl);
    }
}
