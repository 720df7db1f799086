package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the background colour (ARGB) of the page's web view.
 */
public class SetWebViewBackgroundColorCall extends BaseChaynsCall {
    /**
     * One ARGB int: opaque black 0xFF000000 arrives as −16777216, since alpha 0xFF sets the sign
     * bit.
     */
    @JSONRequired
    private Integer color;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setWebViewBackgroundColor(color);
    }
}
