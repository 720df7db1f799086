package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Gyroscope;

/**
 * Reports the device's orientation to the page, sampled every samplingRate milliseconds; with
 * live set, every sample, otherwise only changes.
 */
public class OrientationListenerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to 0 when the page leaves it out.
     */
    private int samplingRate;
    /**
     * Defaults to false, so only changes are reported.
     */
    private boolean live;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // info comes back through the callback for each report until the listener ends.
        _requestHandler.getCallInterface().orientationListener(samplingRate, live, info -> injectJavascript(_requestHandler, callback, info));
    }

    /**
     * One enum serves both the device's and the screen's orientation, so the two can be compared
     * directly.
     */
    public enum Orientation {
        PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
    }

    public static class OrientationInfo {
        /**
         * Final, so each is set once, by the constructor.
         */
        private final Gyroscope gyroscope;
        private final Orientation deviceOrientation;
        private final Orientation screenOrientation;

        public OrientationInfo(Gyroscope gyroscope, Orientation deviceOrientation, Orientation screenOrientation) {
            this.gyroscope = gyroscope;
            this.deviceOrientation = deviceOrientation;
            this.screenOrientation = screenOrientation;
        }
    }
}
