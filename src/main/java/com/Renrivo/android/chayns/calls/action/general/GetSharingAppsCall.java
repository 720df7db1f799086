package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the page with the packages of the apps that text can be shared with.
 */
public class GetSharingAppsCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Read and answered at once, in this call. Nothing is cached here, so each call asks
        // again.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getSharingApps());
    }
}
