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
        _requestHandler.getCallInterface().sendPsLockAction(booking, actions, result -> injectJavascript(_requestHandler, callback, result));
    }

    public static class PsLockBooking {
        @JSONRequired
        private String lockId;
        private String key;
        private long beginTimestampMs;
        private long endTimestampMs;

        public String getLockId() {
            return lockId;
        }

        public String getKey() {
            return key;
        }

        public long getBeginTimestampMs() {
            return beginTimestampMs;
        }

        public long getEndTimestampMs() {
            return endTimestampMs;
        }
    }

    public static class PsLockActions {
        private Boolean unlock;
        private Boolean lock;
        private Boolean requestStatus;

        public Boolean getUnlock() {
            return unlock;
        }

        public Boolean getLock() {
            return lock;
        }

        public Boolean getRequestStatus() {
            return requestStatus;
        }
    }

    public static class PsLockActionResult {
        private final boolean success;
        private final Boolean locked;
        private final Integer errorCode;

        public PsLockActionResult(boolean success, Boolean locked, Integer errorCode) {
            this.success = success;
            this.locked = locked;
            this.errorCode = errorCode;
        }
    }
}
