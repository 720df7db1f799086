package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the pay-by-app card of the logged-in user.
 */
public class ShowOPMQRCodeCall extends BaseChaynsCall {
    /**
     * Takes no parameters and sends no answer, so the page cannot learn whether the card opened.
     */
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showOPMQRCode();
    }
}
