package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Starts or stops the app's BLE server; the page gets its state and the devices it reports.
 * With a setupKey, the phone also advertises the key's service for the device being set up.
 */
public class BleServerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    /**
     * Defaults to false, so a call without enable stops the server.
     */
    private boolean enable;
    /**
     * Optional, and null when absent.
     */
    private String setupKey;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().bleServer(enable, setupKey, response -> injectJavascript(_requestHandler, callback, response));
    }

    /**
     * The page gets these values, not the ordinals: STOPPED is 3 and STARTED is 1.
     */
    public enum BleServerStatus {
        STOPPED(3),
        STARTED(1);

        private final int value;

        BleServerStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
