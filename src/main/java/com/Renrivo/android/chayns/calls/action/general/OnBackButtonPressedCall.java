package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Goes back in the page's activity, as the device's Back does.
 */
public class OnBackButtonPressedCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // There is no callback, so the page is not told where the back step led.
        _requestHandler.getCallInterface().onBackButtonPressed();
    }
}
