package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Loads the tapp anew; for an admin, in the admin mode.
 */
public class RefreshViewCall extends BaseChaynsCall {
    /**
     * Boxed and required; the id of the tapp to load anew is passed on as given.
     */
    @JSONRequired
    private Integer tappId;
    /**
     * Primitive, so when unset it stays false and the tapp reloads outside the admin mode.
     */
    private boolean isAdmin;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().refreshView(tappId, isAdmin);
    }
}
