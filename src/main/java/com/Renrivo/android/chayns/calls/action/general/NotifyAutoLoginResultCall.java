package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Tells the app that the automatic login is done; with dataUpdated, the current site gets
 * its push entry.
 */
public class NotifyAutoLoginResultCall extends BaseChaynsCall {
    /**
     * Boxed so that a missing value can be told apart from false by the required check.
     */
    @JSONRequired
    private Boolean dataUpdated;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().notifyAutoLoginResult(dataUpdated);
    }
}
