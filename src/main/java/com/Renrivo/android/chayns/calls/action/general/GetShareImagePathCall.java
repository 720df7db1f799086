package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the page with the path of the shared file fileName, or null when there is none.
 */
public class GetShareImagePathCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String fileName;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // fileName is handed on as the page sent it. The path, or null, comes back through the
        // callback, so the answer may come late.
        _requestHandler.getCallInterface().getShareImagePath(fileName, result -> injectJavascript(_requestHandler, callback, result));
    }
}
