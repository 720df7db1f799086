package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Stores the user's bookings in the app, so that it can unlock their devices by itself.
 */
public class StoreIWeechBookingCall extends BaseChaynsCall {
    /**
     * Not required: the bookings are handed over whether or not the page names a function for the
     * answer.
     */
    private String callback;
    @JSONRequired
    private IWeechStoredBooking[] bookings;
    /**
     * May be null when the page sends no settings. It is passed on as it is.
     */
    private Settings settings;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().storeIWeechBooking(bookings, settings, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * A stored booking: the booking and whether the app may unlock for it by itself.
     */
    public static class IWeechStoredBooking extends IWeechDataCall.IWeechBooking {
        /**
         * Primitive, so it is false unless set. A booking allows unlocking by itself only when the
         * page says so.
         */
        private boolean activated;

        public boolean isActivated() {
            return activated;
        }
    }

    public static class Settings {
        private boolean autoUnlock;
        private String authUrl;

        public boolean isAutoUnlock() {
            return autoUnlock;
        }
    }

    /**
     * Answer to the page: the number of bookings stored.
     */
    public static class StoreIWeechBookingResponse {
        private final int storedBookings;

        public StoreIWeechBookingResponse(int storedBookings) {
            this.storedBookings = storedBookings;
        }
    }
}
