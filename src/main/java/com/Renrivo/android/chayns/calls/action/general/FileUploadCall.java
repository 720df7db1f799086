package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Uploads content as a file; uploadInformation says where to and how.
 */
public class FileUploadCall extends BaseChaynsCall {
    @JSONRequired
    private String uploadInformation;
    @JSONRequired
    private String content;
    /**
     * Optional: without it the upload still runs, but its answer is dropped.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().uploadFile(uploadInformation, content, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * The server's status code and answer.
     */
    public static class Response {
        /**
         * These are the keys of the answer, e.g. {"status":200,"response":"…"}.
         */
        private final int status;
        private final String response;

        public Response(int status, String response) {
            this.status = status;
            this.response = response;
        }
    }
}
