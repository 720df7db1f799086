package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sends actions (unlock, lock, …) to the device of a booking.
 */
public class IWeechSendActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private IWeechBooking booking;
    @JSONRequired
    private IWeechActions actions;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The result comes back through the callback, possibly after call returns.
        _requestHandler.getCallInterface().sendIWeechAction(booking, actions, result -> injectJavascript(_requestHandler, callback, result));
    }

    /**
     * The one booking type ({@link IWeechDataCall.IWeechBooking}) under this name.
     */
    public static class IWeechBooking extends IWeechDataCall.IWeechBooking {
    }

    /**
     * Each action is a Boolean, so an action the page leaves out stays null, which is not the same
     * as false.
     */
    public static class IWeechActions {
        private Boolean unlock;
        private Boolean lock;
        private Boolean disconnect;
    }

    public static class IWeechActionResult {
        /**
         * success is primitive and is always there. errorCode and message may be null.
         */
        private boolean success;
        private Integer errorCode;
        private String message;
    }
}
