package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Loads the site's tapps anew.
 */
public class UpdateTappCall extends BaseChaynsCall {
    /**
     * Primitive int, so it is 0 when never set. It is passed on as it is.
     */
    private int site;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().updateTapp(site);
    }
}
