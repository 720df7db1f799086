package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Has a pull to refresh of the page's web view call the page's callback; without a callback,
 * the registration ends.
 */
public class RegisterRefreshRequestCall extends BaseChaynsCall {
    /**
     * Optional on purpose of the call: leaving it out is how a page ends its registration.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Without a callback, null is passed instead of a listener; that null is what ends the
        // registration.
        _requestHandler.getCallInterface().registerRefreshRequest(callback != null ? nothing -> injectJavascript(_requestHandler, callback, null) : null);
    }
}
