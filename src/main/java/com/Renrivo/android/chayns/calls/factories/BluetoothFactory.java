package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.BleDevice;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Bluetooth operations of the app.
 */
public interface BluetoothFactory {
    /**
     * Starts or stops the app's BLE server; the callback receives its state
     * ({@link com.Renrivo.android.chayns.calls.data.BleServerResponse}) and the devices it reports.
     * With a setup key, the phone also advertises the key's service and looks for the device
     * that is being set up.
     */
    void bleServer(boolean enable, String setupKey, Callback<Object> callback);

    /**
     * Hands each BLE device found nearby to the callback; a null callback stops the scan.
     */
    void bleScan(Callback<BleDevice> callback);

    /**
     * Asks the device connected to the BLE server with the address id for the Wi-Fi networks it
     * sees; the callback gets its answer.
     */
    void bleWifiScan(String id, Callback<Object> callback);

    /**
     * Tells the device connected to the BLE server which Wi-Fi network to join; the callback
     * gets its answer.
     */
    void bleConnectWifi(String ssid, String password, int networkType, String ip, String gateway, String dns, Callback<Object> callback);
}
