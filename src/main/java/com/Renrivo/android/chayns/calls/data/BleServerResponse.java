package com.Renrivo.android.chayns.calls.data;

/**
 * State of the app's BLE server ({@code BleServerCall.BleServerStatus} value).
 */
public class BleServerResponse {
    /**
     * 0 until setBleStatus is called, so the status must be set before the response is sent.
     */
    private int bleStatus;

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }
}
