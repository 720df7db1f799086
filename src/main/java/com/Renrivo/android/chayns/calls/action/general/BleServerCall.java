package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Starts or stops the app's BLE server; the page gets its state and the devices it reports.
 */
public class BleServerCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean enable;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().bleServer(enable, response -> injectJavascript(_requestHandler, callback, response));
    }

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
