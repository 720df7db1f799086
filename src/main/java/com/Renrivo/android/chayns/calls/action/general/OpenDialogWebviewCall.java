package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.google.gson.JsonElement;

/**
 * Opens the web dialog with the content (at url, else the app's dialog page); the page gets the
 * dialog's result.
 */
public class OpenDialogWebviewCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * These three default to false when the page leaves them out.
     */
    private boolean successEvent;
    private boolean resizeHeight;
    private boolean dismissible;
    /**
     * When absent, url and content stay null, and the dialog falls back to the app's dialog page.
     */
    private String url;
    private JsonElement content;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The callback comes first here, and the flags follow in the order of the fields.
        _requestHandler.getCallInterface().openDialogWebview(result -> injectJavascript(_requestHandler, callback, result), successEvent, resizeHeight, dismissible, url, content);
    }
}
