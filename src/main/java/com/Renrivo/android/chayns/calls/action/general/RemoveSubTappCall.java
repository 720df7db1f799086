package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Removes the sub-tapp from the menu.
 */
public class RemoveSubTappCall extends BaseChaynsCall {
    @JSONRequired
    private Integer tappId;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Only the menu entry with this id is removed; nothing is reported back to the page.
        _requestHandler.getCallInterface().removeSubTapp(tappId);
    }
}
