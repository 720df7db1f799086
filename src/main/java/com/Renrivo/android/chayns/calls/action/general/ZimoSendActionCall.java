package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.ZimoScooterBooking;

/**
 * Sends actions to the scooter of a booking.
 */
public class ZimoSendActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ZimoScooterBooking booking;
    @JSONRequired
    private ZimoScooterActions actions;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().sendZimoAction(booking, actions, result -> injectJavascript(_requestHandler, callback, result));
    }

    /**
     * Boxed, so an action the page leaves out is null rather than false. This tells it apart from
     * an explicit no.
     */
    public static class ZimoScooterActions {
        private Boolean unlock;
        private Boolean lock;
    }

    /**
     * errorCode is boxed so that it can stay null. success is false unless set.
     */
    public static class ZimoActionResult {
        private boolean success;
        private Integer errorCode;
    }
}
