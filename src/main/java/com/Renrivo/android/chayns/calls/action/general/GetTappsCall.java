package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the page with the site's tapps.
 */
public class GetTappsCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The tapp list comes back through the callback. The page may be answered after call
        // returns, so it must not expect the answer at once.
        _requestHandler.getCallInterface().getTappList(tapps -> injectJavascript(_requestHandler, callback, tapps));
    }

    /**
     * The one tapp type ({@link com.Renrivo.android.chayns.api.models.Tapp}) under this name.
     */
    public static class Tapp extends com.Renrivo.android.chayns.api.models.Tapp {
    }
}
