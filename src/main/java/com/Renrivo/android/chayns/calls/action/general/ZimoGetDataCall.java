package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;

import java.util.Map;

/**
 * Reads data (named by actions) from the scooter of a booking.
 */
public class ZimoGetDataCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ZimoScooterBooking booking;
    /**
     * Optional and may be null. force is false unless the page sets it.
     */
    private String[] actions;
    private boolean force;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().getZimoData(booking, actions, force, result -> injectJavascript(_requestHandler, callback, result));
    }

    /**
     * Answer to the page. errorCode is boxed so that it can stay null.
     */
    public static class ZimoDataResult {
        private Map<String, Object> data;
        private Integer errorCode;
    }
}
