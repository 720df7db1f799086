package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers each new location of the device until the tapp is left; enable false stops it.
 */
public class LiveGeoLocationCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to true, so a call that leaves enable out starts the updates.
     */
    private boolean enable = true;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With enable false, null is passed instead of a callback, and that null is what stops the
        // updates.
        _requestHandler.getCallInterface().liveGeoLocation(enable ? location -> injectJavascript(_requestHandler, callback, location) : null);
    }
}
