package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the sliding QR scanner of the main screen, or closes it (close).
 */
public class OpenSlidingQRScannerCall extends BaseChaynsCall {
    /**
     * Defaults to false, so a call that leaves close out opens the scanner.
     */
    private boolean close;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openSlidingQRScanner(close);
    }
}
