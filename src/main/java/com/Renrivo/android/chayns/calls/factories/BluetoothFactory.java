package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Bluetooth operations of the app.
 */
public interface BluetoothFactory {
    /**
     * Starts or stops the app's BLE server; the callback receives its state
     * ({@link com.Renrivo.android.chayns.calls.data.BleServerResponse}) and the devices it reports.
     */
    void bleServer(boolean enable, Callback<Object> callback);
}
