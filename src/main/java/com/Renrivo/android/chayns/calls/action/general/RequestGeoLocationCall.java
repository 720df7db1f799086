package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.io.Serializable;

/**
 * Asks for the location permission; the page gets whether it was granted. With showAppInfo, a
 * permanent denial opens the app's settings.
 */
public class RequestGeoLocationCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Primitive, so when unset it is false and a permanent denial leaves the app's settings
     * closed.
     */
    private boolean showAppInfo;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The page's callback gets only whether the permission was granted, not a position.
        _requestHandler.getCallInterface().geoLocationRequest(showAppInfo, granted -> injectJavascript(_requestHandler, callback, granted));
    }

    /**
     * A position; travels in intents as Serializable.
     */
    public static class GeoLocation implements Serializable {
        private final double latitude;
        private final double longitude;
        private final float speed;

        public GeoLocation(double latitude, double longitude, float speed) {
            this.latitude = latitude;
            this.longitude = longitude;
            // The coordinates keep double precision; speed is a float.
            this.speed = speed;
        }
    }
}
