package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers each BLE device found nearby; enable false stops the scan.
 */
public class BleScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * The scan runs unless the page sends false.
     */
    private boolean enable = true;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // With enable false the listener is null, which stops the scan; callback is still required
        // even then.
        _requestHandler.getCallInterface().bleScan(enable ? device -> injectJavascript(_requestHandler, callback, device) : null);
    }
}
