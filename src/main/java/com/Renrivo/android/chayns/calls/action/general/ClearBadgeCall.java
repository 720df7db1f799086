package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Removes the app icon's badge.
 */
public class ClearBadgeCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // There are no fields and no answer, and param is ignored.
        _requestHandler.getCallInterface().clearBadge();
    }
}
