package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks the device (address id) connected to the app's BLE server for the Wi-Fi networks it sees.
 */
public class BleWifiScanCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String id;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // The networks reach the page as the interface reports them.
        _requestHandler.getCallInterface().bleWifiScan(id, networks -> injectJavascript(_requestHandler, callback, networks));
    }
}
