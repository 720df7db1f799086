package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets a watchdog on the tapp: when the page stops answering for the timeout, the app loads the
 * fallback URL.
 */
public class WatchdogCall extends BaseChaynsCall {
    @JSONRequired
    private WatchDogOptions options;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // No answer goes to the page. The watchdog is set as given.
        _requestHandler.getCallInterface().setWatchDog(options);
    }

    /**
     * Has only getters, so the fields are filled from the page's data and not set in code.
     */
    public static class WatchDogOptions {
        /** Milliseconds without a sign of life before the watchdog fires. */
        private int timeout;
        private String fallbackUrl;
        /** An ongoing watchdog stays set after it fired. */
        private boolean ongoing;

        public int getTimeout() {
            return timeout;
        }

        public String getFallbackUrl() {
            return fallbackUrl;
        }

        public boolean isOngoing() {
            return ongoing;
        }
    }
}
