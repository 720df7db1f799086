package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Logs the user in with Facebook, asking for the permissions; the page gets the login's result.
 */
public class FacebookLoginCall extends BaseChaynsCall {
    /**
     * Both are optional, and null when absent.
     */
    private String extraParams;
    private ArrayList<String> permissions;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().facebookLogin(extraParams, permissions, result -> injectJavascript(_requestHandler, callback, result));
    }
}
