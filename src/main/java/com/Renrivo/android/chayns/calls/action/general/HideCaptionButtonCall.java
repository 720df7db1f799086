package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Removes the caption button of the page's tapp.
 */
public class HideCaptionButtonCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // There is no callback, so the page is never told whether there was a button to remove.
        _requestHandler.getCallInterface().hideCaptionButton();
    }
}
