package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Marks the tapp in the bottom bar; with callTapp the tapp is shown too.
 */
public class SelectBottomTappCall extends BaseChaynsCall {
    @JSONRequired
    private Integer tappId;
    /**
     * Primitive; when left out it is 0.
     */
    private int iconNumber;
    /**
     * False unless given: the tapp is then only marked, not shown.
     */
    private boolean callTapp;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().selectBottomTapp(tappId, iconNumber, callTapp);
    }
}
