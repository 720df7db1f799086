package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the page with the value that the app cache keeps under key.
 */
public class GetAppCacheCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String key;
    /**
     * 0 when the page sends none, and passed on unchanged.
     */
    private int mode;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().getAppCache(key, mode, result -> injectJavascript(_requestHandler, callback, result));
    }
}
