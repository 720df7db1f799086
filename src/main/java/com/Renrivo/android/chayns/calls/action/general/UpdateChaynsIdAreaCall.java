package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Tells the app that the chayns ID area areaId changed.
 */
public class UpdateChaynsIdAreaCall extends BaseChaynsCall {
    /**
     * Primitive int, so it is 0 when the page leaves it out. It is passed on without a check.
     */
    private int areaId;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().updateChaynsIdArea(areaId);
    }
}
