package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user take or choose a picture and uploads it; the page gets its URL, or with
 * response set the upload's whole answer.
 */
public class UploadImageCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean response;
    /**
     * May be null when the page sends no options. It is passed on as it is in both branches.
     */
    private Options options;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // response chooses the interface method, and so the shape of the answer the page receives.
        if (response) {
            _requestHandler.getCallInterface().takePictureWithResponse(options, result -> injectJavascript(_requestHandler, callback, result));
        } else {
            _requestHandler.getCallInterface().takePictureAndUpload(options, url -> injectJavascript(_requestHandler, callback, url));
        }
    }

    /**
     * How the picture is prepared before the upload.
     */
    public static class Options {
        /**
         * Primitive ints, so any value the page leaves out is 0.
         */
        private int maxWidth;
        private int maxHeight;
        private int quality;
    }
}
