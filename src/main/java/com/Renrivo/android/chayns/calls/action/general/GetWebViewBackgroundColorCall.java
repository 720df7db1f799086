package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the background colour (ARGB) of the page's web view.
 */
public class GetWebViewBackgroundColorCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Read and answered at once. The colour is an ARGB int, so its alpha sits in the top byte.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getWebViewBackgroundColor());
    }
}
