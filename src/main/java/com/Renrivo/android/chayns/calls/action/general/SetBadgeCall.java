package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows the number on the app icon's badge.
 */
public class SetBadgeCall extends BaseChaynsCall {
    @JSONRequired
    private Integer badge;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Passed through unchecked; any Integer, negative ones too, reaches setBadge.
        _requestHandler.getCallInterface().setBadge(badge);
    }
}
