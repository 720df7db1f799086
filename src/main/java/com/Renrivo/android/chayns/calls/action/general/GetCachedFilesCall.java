package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Answers the page with the file URLs of the cached keys (see AddToCacheCall); withHeaders gives
 * each key's file URL, size and time of download instead.
 */
public class GetCachedFilesCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ArrayList<String> keys;
    /**
     * false when absent.
     */
    private boolean withHeaders;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // An empty keys list passes the required check and reaches the interface as is; both
        // branches answer the same callback.
        if (withHeaders) {
            _requestHandler.getCallInterface().getCachedFilesWithHeaders(keys, result -> injectJavascript(_requestHandler, callback, result));
        } else {
            _requestHandler.getCallInterface().getCachedFiles(keys, result -> injectJavascript(_requestHandler, callback, result));
        }
    }
}
