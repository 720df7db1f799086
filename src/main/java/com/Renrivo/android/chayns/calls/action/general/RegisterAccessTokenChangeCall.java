package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Has each change of the login call the page's callback with the new token (or the tab's
 * information in the main app).
 */
public class RegisterAccessTokenChangeCall extends BaseChaynsCall {
    /**
     * Required: the listener below always injects this name, so a page without one cannot
     * register.
     */
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The lambda holds this handler and callback and runs on every later login change, long
        // after this call returns.
        _requestHandler.getCallInterface().registerAccessTokenChange(token -> injectJavascript(_requestHandler, callback, token));
    }
}
