package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Hides or shows the web dialog again.
 */
public class SetDialogHiddenCall extends BaseChaynsCall {
    /**
     * True hides, false shows again; boxed, so when absent it is null, not false.
     */
    @JSONRequired
    private Boolean hidden;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setDialogHidden(hidden);
    }
}
