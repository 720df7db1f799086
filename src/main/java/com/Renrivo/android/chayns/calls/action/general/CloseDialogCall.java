package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Closes the dialog shown by a dialog call.
 */
public class CloseDialogCall extends BaseChaynsCall {
    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // No answer is sent to the page.
        _requestHandler.getCallInterface().closeDialog();
    }
}
