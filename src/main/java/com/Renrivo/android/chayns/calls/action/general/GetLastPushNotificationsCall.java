package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the page with the pushes for its tapp since it last asked.
 */
public class GetLastPushNotificationsCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The answer is built and injected within this call.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getLastPushNotifications());
    }
}
