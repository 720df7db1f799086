package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Registers the page's callback for the JavaScript errors of a tab's web view.
 */
public class AddErrorListenerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Optional, and passed on as null when the page names no tab.
     */
    private String tab;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The listener keeps this calls interface and callback, so every later error is answered
        // here long after the call has returned.
        _requestHandler.getCallInterface().registerJSErroListener(tab, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * One JavaScript error: its message, the source it came from and the line.
     */
    public static class AddErrorListenerCallResponse {
        /**
         * The field names are the keys of the answer, e.g. {"message":…,"source":…,"line":12}.
         */
        private final String message;
        private final String source;
        private final int line;

        public AddErrorListenerCallResponse(String message, String source, int line) {
            this.message = message;
            this.source = source;
            this.line = line;
        }
    }
}
