package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Plays the video: a URL, or the id of a YouTube video.
 */
public class ShowVideoCall extends BaseChaynsCall {
    @JSONRequired
    private String url;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // url may be a full URL or a bare YouTube id. It is passed on unchanged.
        _requestHandler.getCallInterface().showVideo(url);
    }
}
