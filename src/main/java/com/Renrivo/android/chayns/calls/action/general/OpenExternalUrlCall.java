package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens the URL outside the app; with openPopup in a custom tab over it.
 */
public class OpenExternalUrlCall extends BaseChaynsCall {
    @JSONRequired
    private String url;
    /**
     * These fields are optional: the strings stay null and type stays 0 when absent.
     */
    private String clientID;
    private String clientSecret;
    private int type;
    private String voucherID;
    private boolean isPublic;
    private boolean openPopup;
    private String popupSizeStyle;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // The argument order differs from the field order, so url goes fifth. Keep this in mind
        // when adding parameters.
        _requestHandler.getCallInterface().openExternalUrl(clientID, clientSecret, type, voucherID, url, isPublic, openPopup, popupSizeStyle);
    }
}
