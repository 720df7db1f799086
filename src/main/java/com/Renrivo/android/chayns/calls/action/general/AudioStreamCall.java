package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Plays the stream of streamUrl as the app's radio (play false stops it); the page gets each
 * change of its state.
 */
public class AudioStreamCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Not required, so it may be null.
     */
    private String streamUrl;
    /**
     * Gson keeps this initializer through the default constructor, so a call without play starts
     * the stream.
     */
    private boolean play = true;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().audioStream(streamUrl, play, state -> injectJavascript(_requestHandler, callback, state));
    }
}
