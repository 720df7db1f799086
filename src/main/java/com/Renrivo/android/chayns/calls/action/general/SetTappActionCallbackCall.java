package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Has a tapp action (the tapp opened again with new URL params) call the page's callback with
 * the params instead of loading the page anew.
 */
public class SetTappActionCallbackCall extends BaseChaynsCall {
    /**
     * Required: every tapp action is handed to this callback rather than reloading the page.
     */
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Each tapp action passes its URL params to the page's callback instead of loading the
        // page anew.
        _requestHandler.getCallInterface().setTappActionCallback(params -> injectJavascript(_requestHandler, callback, params));
    }
}
