package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Registers the page's callback for changes of the app's design (colour mode).
 */
public class DesignSettingsChanged extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Every later change is answered through this callback, not only the first one.
        _requestHandler.getCallInterface().registerDesignSettingsChanged(value -> injectJavascript(_requestHandler, callback, value));
    }

    public static class DesignSettingsResponse {
        /**
         * The answer looks like {"colorMode":1}.
         */
        private final int colorMode;

        public DesignSettingsResponse(int colorMode) {
            this.colorMode = colorMode;
        }
    }
}
