package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows the caption button of the page's tapp with the given icon; a click calls the page's
 * callback.
 */
public class ShowCaptionButtonCall extends BaseChaynsCall {
    @JSONRequired
    private String iconCode;
    /**
     * Optional, yet a listener is always set; a click then injects a null name.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // A click carries no data, so the callback gets null.
        _requestHandler.getCallInterface().showCaptionButton(iconCode, nothing -> injectJavascript(_requestHandler, callback, null));
    }
}
