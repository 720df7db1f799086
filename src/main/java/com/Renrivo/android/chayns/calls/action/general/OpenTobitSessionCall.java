package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the user's session from the login screen: with an access token, from the token (and the
 * login screen closes); else from the app's id and secret and the user's name.
 */
public class OpenTobitSessionCall extends BaseChaynsCall {
    private String accessToken;
    private String appId;
    private String appSecret;
    private String username;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // accessToken wins. Only when it is null are appId, appSecret and username used, and they
        // are not checked here.
        if (accessToken != null) {
            _requestHandler.getCallInterface().openTobitSession(accessToken);
        } else {
            _requestHandler.getCallInterface().openTobitSession(appId, appSecret, username);
        }
    }
}
