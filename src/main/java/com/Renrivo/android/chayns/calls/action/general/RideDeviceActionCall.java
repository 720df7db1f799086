package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sends an action to a ride device; the page gets the device's result code.
 */
public class RideDeviceActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String url;
    /**
     * One of START, STOP or STATUS, sent to the device at url.
     */
    @JSONRequired
    private RideDeviceActions action;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The device's result code is handed to the page's callback.
        _requestHandler.getCallInterface().sendRideDeviceAction(url, action, code -> injectJavascript(_requestHandler, callback, code));
    }

    /**
     * Renaming or removing a constant changes which actions pages can send.
     */
    public enum RideDeviceActions {
        START, STOP, STATUS
    }
}
