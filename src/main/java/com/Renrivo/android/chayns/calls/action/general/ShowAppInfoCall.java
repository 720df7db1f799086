package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the system's settings of the app.
 */
public class ShowAppInfoCall extends BaseChaynsCall {
    /**
     * No parameters, and the page gets nothing back.
     */
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showAppInfo();
    }
}
