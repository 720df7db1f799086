package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.Map;

/**
 * Reads data (named by actions) from the device of a booking; force reads it again even when
 * it is known.
 */
public class IWeechDataCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private IWeechBooking booking;
    /**
     * actions and force are optional. When they are absent, actions stays null and force stays
     * false, so known data is not read again.
     */
    private String[] actions;
    private boolean force;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The result comes back through the callback, possibly after call returns.
        _requestHandler.getCallInterface().getIWeechData(booking, actions, force, result -> injectJavascript(_requestHandler, callback, result));
    }

    /**
     * A booking of a device: which device, and the time it is booked for.
     */
    public static class IWeechBooking {
        /**
         * id is the only required field of a booking. When absent, deviceId stays null and the two
         * timestamps stay 0.
         */
        @JSONRequired
        private String id;
        private String deviceId;
        private long beginTimestampMs;
        private long endTimestampMs;

        public String getDeviceId() {
            return deviceId;
        }

        public long getBeginTimestampMs() {
            return beginTimestampMs;
        }

        public long getEndTimestampMs() {
            return endTimestampMs;
        }
    }

    /**
     * The data read, by action, or the error that stopped it.
     */
    public static class IWeechDataResult {
        private Map<String, Object> data;
        /**
         * Boxed so that it can be null when data holds the result.
         */
        private Integer errorCode;
    }
}
