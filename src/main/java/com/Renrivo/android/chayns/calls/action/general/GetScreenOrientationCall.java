package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the orientation that the page's activity requests (an
 * {@code ActivityInfo.SCREEN_ORIENTATION_*} value).
 */
public class GetScreenOrientationCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Read and answered at once. The value is the orientation requested for the activity,
        // which may differ from the current one.
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getScreenOrientation());
    }
}
