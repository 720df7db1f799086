package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the over-scroll mode of the page's web view.
 */
public class GetWebViewScrollModeCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Read and answered at once. The value is the web view's current over-scroll mode.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getWebViewScrollMode());
    }
}
