package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Takes a screenshot of the app; the page gets it as Base64 or as the file's path.
 */
public class ScreenshotCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * False, the default, makes the page get the file's path instead of Base64 data.
     */
    private boolean base64;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().screenshot(base64, result -> injectJavascript(_requestHandler, callback, result));
    }

    /**
     * One field, image, holding Base64 data or a file path, depending on the call's base64 flag.
     */
    public static class Result {
        private final String image;

        public Result(String image) {
            this.image = image;
        }
    }
}
