package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user speak; the page gets the recognised phrases (nothing when it was cancelled).
 */
public class SpeechToTextCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The page may get an empty answer when the user cancelled, so its callback must handle
        // that.
        _requestHandler.getCallInterface().speechToText(phrases -> injectJavascript(_requestHandler, callback, phrases));
    }
}
