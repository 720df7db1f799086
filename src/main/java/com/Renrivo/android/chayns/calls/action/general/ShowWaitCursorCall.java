package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows the wait cursor (after timeout milliseconds, with msg) or hides it.
 */
public class ShowWaitCursorCall extends BaseChaynsCall {
    @JSONRequired
    private Boolean enabled;
    /**
     * Boxed, so timeout and msg stay null when the page leaves them out. Both are passed on as
     * they are.
     */
    private Long timeout;
    private String msg;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showWaitCursor(enabled, timeout, msg);
    }
}
