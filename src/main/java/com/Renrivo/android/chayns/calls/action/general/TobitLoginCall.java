package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Logs the user in to the site (with the given address prefilled); the page gets a
 * {@code TobitLoginResponse} when the login is done.
 */
public class TobitLoginCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private String email;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // email may be null because it is only a prefill.
        _requestHandler.getCallInterface().login(email, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * Login states reported to the page: a fresh login, or a user who was already logged in.
     */
    public enum STATES {
        SUCCESS, ALREADY_LOGGED_IN
    }
}
