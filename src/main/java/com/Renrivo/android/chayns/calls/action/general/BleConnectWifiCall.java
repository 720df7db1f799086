package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Tells the device connected to the app's BLE server which Wi-Fi network to join (ip, gateway
 * and dns for a fixed address); the page gets the device's answer.
 */
public class BleConnectWifiCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    @JSONRequired
    private String ssid;
    /**
     * The rest are optional: networkType is 0 when absent, and the strings are null.
     */
    private String password;
    private int networkType;
    private String ip;
    private String gateway;
    private String dns;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Passed on unchanged, with no check of the address formats here.
        _requestHandler.getCallInterface().bleConnectWifi(ssid, password, networkType, ip, gateway, dns, status -> injectJavascript(_requestHandler, callback, status));
    }
}
