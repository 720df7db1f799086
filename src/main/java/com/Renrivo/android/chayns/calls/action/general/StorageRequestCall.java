package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks for the storage permission; the page gets 1 (granted), 2 (denied) or 3 (denied for
 * good). With showAppInfo, a denial opens the app's system settings.
 */
public class StorageRequestCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Primitive, so it is false unless set. Settings open only when the page asks for it.
     */
    private boolean showAppInfo;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().storageRequest(showAppInfo, result -> injectJavascript(_requestHandler, callback, result));
    }
}
