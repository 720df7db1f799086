package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user choose a file (with image, a picture of the gallery) and uploads it to
 * uploadServerUrl (the app's file server if none); the page gets the server's answer.
 */
public class FileChooserCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * image is false when absent, so any file may be chosen.
     */
    private String uploadServerUrl;
    private boolean image;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().chooseAndUploadFile(uploadServerUrl, image, answer -> injectJavascript(_requestHandler, callback, answer));
    }
}
