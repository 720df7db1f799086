package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Has the app's admin switch call the page's callback with its state; without a callback, the
 * registration ends.
 */
public class RegisterSetAdminSwitchCall extends BaseChaynsCall {
    /**
     * Optional: leaving it out is how the page stops hearing about the admin switch.
     */
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Null instead of a listener ends the registration; otherwise each switch passes its state
        // to the page.
        _requestHandler.getCallInterface().registerSetAdminSwitch(callback != null ? state -> injectJavascript(_requestHandler, callback, state) : null);
    }
}
