package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Logs the user out.
 */
public class LogoutUserCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // There is no callback, so the page is not told when the logout is done.
        _requestHandler.getCallInterface().logoutUser();
    }
}
