package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Asks the logged-in user for further Facebook permissions; the page gets whether they were
 * granted.
 */
public class RequestPermissionsCall extends BaseChaynsCall {
    /**
     * Optional; passed on as given, so it may reach requestPermissions as null.
     */
    private String extraParams;
    @JSONRequired
    private ArrayList<String> permissions;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The page gets one granted value for the whole list, not one per permission.
        _requestHandler.getCallInterface().requestPermissions(extraParams, permissions, granted -> injectJavascript(_requestHandler, callback, granted));
    }
}
