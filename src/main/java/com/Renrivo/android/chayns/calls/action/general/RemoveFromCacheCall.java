package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Deletes the cached files of the keys; the page gets how many were deleted.
 */
public class RemoveFromCacheCall extends BaseChaynsCall {
    @JSONRequired
    private ArrayList<String> keys;
    /**
     * Boxed, so when left out it reaches removeFromCache as null rather than false.
     */
    private Boolean savePersistent;
    /**
     * Optional, yet the listener is always registered; without one, injectJavascript gets a null
     * name with the count.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().removeFromCache(keys, savePersistent, result -> injectJavascript(_requestHandler, callback, result));
    }
}
