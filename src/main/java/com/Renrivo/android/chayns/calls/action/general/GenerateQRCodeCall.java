package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers a QR code of the content as a Base64 PNG.
 */
public class GenerateQRCodeCall extends BaseChaynsCall {
    @JSONRequired
    private String content;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The image is answered from the listener, not by the time the call returns.
        _requestHandler.getCallInterface().generateQRCode(content, image -> injectJavascript(_requestHandler, callback, image));
    }
}
