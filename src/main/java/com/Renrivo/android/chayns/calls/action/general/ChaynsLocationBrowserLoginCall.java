package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Logs the user in to the site view of the main screen anew.
 */
public class ChaynsLocationBrowserLoginCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // There is no callback, so the page gets no answer to this call.
        _requestHandler.getCallInterface().chaynsLocationBrowserLogin();
    }
}
