package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks whether an external QR code scanner is connected.
 */
public class GetQrScanConnectionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The answer comes from the listener, not by the time the call returns.
        _requestHandler.getCallInterface().checkConnectedQrCodeScanner(response -> injectJavascript(_requestHandler, callback, response));
    }

    public static class ExternalQRScannerConnectedResponse {
        /**
         * The only key of the answer, e.g. {"connected":true}.
         */
        private boolean connected;
    }
}
