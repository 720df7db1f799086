package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Registers the page's callback for an action of the app (e.g. a press of the chayns button).
 */
public class SetActionCallbackCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private ActionTypes type;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The listener comes before the type here, the reverse of the fields' order.
        _requestHandler.getCallInterface().setActionCallback(data -> injectJavascript(_requestHandler, callback, data), type);
    }

    /**
     * CHAYNS_BUTTON is the only action a page can register for; a new action needs a constant
     * here.
     */
    public enum ActionTypes {
        CHAYNS_BUTTON
    }
}
