package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers whether pull to refresh is on for the page's web view.
 */
public class IsPTREnabledCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Read and answered at once, in this call.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().isPTREnabled());
    }
}
