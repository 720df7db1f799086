package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Remembers the smart-client server the page used last; the page gets it back.
 */
public class SetLastUsedDavidServerCall extends BaseChaynsCall {
    @JSONRequired
    private String server;
    /**
     * Optional, yet the listener is always set; without one, injectJavascript gets a null name.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setLastUsedDavidServer(server, result -> injectJavascript(_requestHandler, callback, result));
    }
}
