package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sends actions to a lock of a booking.
 */
public class PsLockActionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private PsLockBooking booking;
    @JSONRequired
    private PsLockActions actions;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The result comes back through the callback, possibly after call returns.
        _requestHandler.getCallInterface().sendPsLockAction(booking, actions, result -> injectJavascript(_requestHandler, callback, result));
    }

    public static class PsLockBooking {
        /**
         * lockId is the only required field. key stays null and the timestamps stay 0 when absent.
         */
        @JSONRequired
        private String lockId;
        private String key;
        private long beginTimestampMs;
        private long endTimestampMs;
    }

    public static class PsLockActions {
        /**
         * Each action is a Boolean, so one the page leaves out is null, which is not the same as
         * false.
         */
        private Boolean unlock;
        private Boolean lock;
        private Boolean requestStatus;
    }

    public static class PsLockActionResult {
        private boolean success;
        /**
         * Boxed, so it can be null when the lock state is not known.
         */
        private Boolean locked;
        private Integer errorCode;
    }
}
