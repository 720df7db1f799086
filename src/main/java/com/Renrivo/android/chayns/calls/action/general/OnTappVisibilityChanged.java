package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Registers the page's callback for its tapp being shown, hidden or refreshed.
 */
public class OnTappVisibilityChanged extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The callback is registered, not called once, so the page hears every later show, hide or
        // refresh.
        _requestHandler.getCallInterface().registerTappVisibilityChange(event -> injectJavascript(_requestHandler, callback, event));
    }

    /**
     * The events the page can be told of.
     */
    public enum TappEvent {
        ON_SHOW, ON_HIDE, ON_REFRESH
    }
}
