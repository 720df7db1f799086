package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the page with what it may know of the app, its site, its tapp and its user.
 */
public class GetGlobalInformationCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The answer is built and injected within this call, on the thread running it.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getGlobalInformation());
    }
}
