package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/**
 * Opens the user's own tapp (id -2, which the profile image opens too).
 */
public class OpenOPMTappCall extends BaseChaynsCall {
    /**
     * Optional, so it stays null when the page sends no ids.
     */
    private ArrayList<String> externalPaysystemIds;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openOPMTapp(externalPaysystemIds);
    }
}
