package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Renews the user's access token.
 */
public class RenewTobitAccessTokenCall extends BaseChaynsCall {
    /**
     * Takes no parameters and hands no result to the page; the renewal's outcome stays inside the
     * app.
     */
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().renewTobitAccessToken();
    }
}
