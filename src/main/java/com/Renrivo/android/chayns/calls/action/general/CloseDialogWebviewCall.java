package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.google.gson.JsonElement;

/**
 * Closes the web dialog; its result goes to whoever opened it.
 */
public class CloseDialogWebviewCall extends BaseChaynsCall {
    /**
     * This can be any JSON, passed on as sent, and it is null when absent.
     */
    private JsonElement result;
    /**
     * false when absent.
     */
    private boolean success;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().closeDialogWebview(result, success);
    }
}
