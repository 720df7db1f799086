package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Tapp;

/**
 * Adds the sub-tapp to the menu, or updates it.
 */
public class CreateOrUpdateSubTappCall extends BaseChaynsCall {
    /**
     * Required; the interface decides between creating and updating the sub-tapp.
     */
    @JSONRequired
    private Tapp tapp;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().createOrUpdateSubTapp(tapp);
    }
}
