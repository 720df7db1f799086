package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the over-scroll mode of the page's web view (a {@code View.OVER_SCROLL_*} value).
 */
public class SetWebViewOverScrollModeCall extends BaseChaynsCall {
    @JSONRequired
    private Integer mode;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // One of the View.OVER_SCROLL_* values; e.g. 2 is OVER_SCROLL_NEVER. Passed on unchecked.
        _requestHandler.getCallInterface().setWebViewOverScrollMode(mode);
    }
}
