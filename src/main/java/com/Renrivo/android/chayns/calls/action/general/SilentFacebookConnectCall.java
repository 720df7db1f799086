package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Connects the login screen's user with Facebook without asking.
 */
public class SilentFacebookConnectCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Takes nothing from the page and gives no answer, so the outcome is not reported back.
        _requestHandler.getCallInterface().silentFacebookConnect();
    }
}
