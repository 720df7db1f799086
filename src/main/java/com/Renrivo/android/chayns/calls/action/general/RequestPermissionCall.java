package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks the user for a permission ({@link PermissionTypes.PERMISSIONS}, by name); the page gets
 * whether it was granted.
 */
public class RequestPermissionCall extends BaseChaynsCall implements PermissionTypes {
    @JSONRequired
    private String callback;
    /**
     * One constant of PERMISSIONS, given by name, so renaming a constant changes what pages must
     * send.
     */
    @JSONRequired
    private PERMISSIONS permission;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // One permission per call; the page's callback gets whether it was granted.
        _requestHandler.getCallInterface().requestPermission(permission, granted -> injectJavascript(_requestHandler, callback, granted));
    }
}
