package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Turns the sliding QR scanner of the site's app on or off; left out, it stays as it is.
 */
public class SetLocationSettingsCall extends BaseChaynsCall {
    /**
     * Boxed: null, unlike false, leaves the scanner as it is.
     */
    private Boolean enableQrScanner;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setLocationSettings(enableQrScanner);
    }
}
