package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks for the permissions the scooters need; the page gets whether they were granted.
 */
public class ZimoScooterRequestPermissionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The callback is the only parameter. It must be named for the result to reach the page.
        _requestHandler.getCallInterface().requestZimoPermission(result -> injectJavascript(_requestHandler, callback, result));
    }

    /**
     * The page's answer. granted is true only when the permissions were granted.
     */
    public static class RequestPermissionsResult {
        private final boolean granted;

        public RequestPermissionsResult(boolean granted) {
            this.granted = granted;
        }
    }
}
