package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Ends what {@link RegisterAccessTokenChangeCall} registered.
 */
public class UnregisterAccessTokenChangeCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Takes no parameters and sends no answer, so the page cannot learn whether a registration
        // existed.
        _requestHandler.getCallInterface().unregisterAccessTokenChange();
    }
}
