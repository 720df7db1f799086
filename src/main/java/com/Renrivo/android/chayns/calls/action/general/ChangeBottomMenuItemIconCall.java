package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Gives the tapp's item in the bottom bar another icon.
 */
public class ChangeBottomMenuItemIconCall extends BaseChaynsCall {
    @JSONRequired
    private Integer tappId;
    @JSONRequired
    private String icon;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Both fields are required, so neither reaches the interface as null.
        _requestHandler.getCallInterface().changeBottomMenuItemIcon(tappId, icon);
    }
}
