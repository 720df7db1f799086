package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Loads the user's account data anew.
 */
public class UpdateAccountDataCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // No parameters and no answer. The page is not told when loading has finished.
        _requestHandler.getCallInterface().updateAccountData();
    }
}
