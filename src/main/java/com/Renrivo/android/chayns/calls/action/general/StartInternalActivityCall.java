package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens one of the app's own screens: the ordinal of {@code SlitteActivity.ACTIVITIES}.
 */
public class StartInternalActivityCall extends BaseChaynsCall {
    /**
     * Boxed Integer, passed on as it is. No range check happens here, so it must be a valid
     * ordinal.
     */
    @JSONRequired
    private Integer activity;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().startInternalActivity(activity);
    }
}
