package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Has the activity draw the page's web view anew.
 */
public class ForceRerenderWebviewCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Nothing is sent back to the page.
        _requestHandler.getCallInterface().forceRerenderWebview();
    }
}
