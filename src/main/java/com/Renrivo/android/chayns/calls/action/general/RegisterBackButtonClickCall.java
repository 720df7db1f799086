package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Has the Back of the page's view call the page's callback.
 */
public class RegisterBackButtonClickCall extends BaseChaynsCall {
    /**
     * Required, as the listener below is always registered and injects this name on every Back.
     */
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // A Back press carries no data, so the page's callback always gets null as its argument.
        _requestHandler.getCallInterface().registerBackButtonClick(nothing -> injectJavascript(_requestHandler, callback, null));
    }
}
