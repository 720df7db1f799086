package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Keeps the screen on while the page's web view shows, or no longer.
 */
public class SetKeepScreenOnCall extends BaseChaynsCall {
    /**
     * Boxed and required; true keeps the screen on, false no longer.
     */
    @JSONRequired
    private Boolean enabled;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setKeepScreenOn(enabled);
    }
}
