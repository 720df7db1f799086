package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Stores the value as the app's setting key.
 */
public class SetSettingCall extends BaseChaynsCall {
    @JSONRequired
    private String key;
    /**
     * Optional; a missing value reaches setSetting as null.
     */
    private String value;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setSetting(key, value);
    }
}
