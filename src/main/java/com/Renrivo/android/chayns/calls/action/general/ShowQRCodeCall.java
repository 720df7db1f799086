package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows a QR code of the content on a screen of its own.
 */
public class ShowQRCodeCall extends BaseChaynsCall {
    @JSONRequired
    private String content;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // The content is passed through as it is. This call sends no answer back to the page.
        _requestHandler.getCallInterface().showQRCode(content);
    }
}
