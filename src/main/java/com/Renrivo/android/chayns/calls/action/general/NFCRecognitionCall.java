package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Watches a card laid on the device, checked every interval ms: the page hears when it is there
 * and when it is taken away ({"isConnected":…}); enable false stops it.
 */
public class NFCRecognitionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean enable = true;
    /**
     * Defaults to 0 when the page leaves it out. vibrate defaults to false.
     */
    private long interval;
    private boolean vibrate;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With enable false, null replaces the callback and stops the watching.
        _requestHandler.getCallInterface().setNFCRecognition(interval, vibrate, enable ? state -> injectJavascript(_requestHandler, callback, state) : null);
    }
}
