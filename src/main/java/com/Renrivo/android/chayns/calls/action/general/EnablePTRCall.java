package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Turns pull to refresh of the page's web view on or off.
 */
public class EnablePTRCall extends BaseChaynsCall {
    @JSONRequired
    private Boolean enabled;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Required, so the Boolean here is never null.
        _requestHandler.getCallInterface().enablePTR(enabled);
    }
}
