package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Logs out of the sign-in providers (Facebook, Google, …); unlike {@link LogoutUserCall}, the
 * user's session stays open.
 */
public class LogoutCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Only the providers are logged out. LogoutUserCall ends the session itself.
        _requestHandler.getCallInterface().logout();
    }
}
