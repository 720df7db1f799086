package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Opens the app's settings; the page hears once they are opened.
 */
public class OpenSettingsActivityCall extends BaseChaynsCall {
    /**
     * Not required, so it may be null when it is injected.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openSettingsActivity(started -> injectJavascript(_requestHandler, callback, started));
    }
}
