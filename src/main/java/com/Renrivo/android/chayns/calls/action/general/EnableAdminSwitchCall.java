package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Switches the admin mode on or off.
 */
public class EnableAdminSwitchCall extends BaseChaynsCall {
    @JSONRequired
    private Boolean checked;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Required, so the Boolean here is never null.
        _requestHandler.getCallInterface().enableAdminSwitch(checked);
    }
}
