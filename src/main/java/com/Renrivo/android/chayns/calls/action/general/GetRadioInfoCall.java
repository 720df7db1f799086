package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Registers the page's callback for the state of the app's radio stream.
 */
public class GetRadioInfoCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The radio state arrives through the callback, so the page may be answered after call
        // returns, once for each retVal.
        _requestHandler.getCallInterface().getRadioInfo(retVal -> injectJavascript(_requestHandler, callback, retVal));
    }

    /**
     * State of the stream, or an error type and its description.
     */
    public static class GetRadioInfoRetValue {
        private final String streamUrl;
        /**
         * Set only by the first constructor; errorType and description only by the second. The
         * fields left unset stay null.
         */
        private Integer status;
        private Integer errorType;
        private String description;

        /**
         * The int status is boxed into the Integer field.
         */
        public GetRadioInfoRetValue(String streamUrl, int status) {
            this.streamUrl = streamUrl;
            this.status = status;
        }

        public GetRadioInfoRetValue(String streamUrl, Integer errorType, String description) {
            this.streamUrl = streamUrl;
            this.errorType = errorType;
            this.description = description;
        }
    }
}
