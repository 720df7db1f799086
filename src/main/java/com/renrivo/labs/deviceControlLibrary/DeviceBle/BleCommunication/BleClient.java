package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.content.Context;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.BleCallback;

/**
 * One BLE client: the phone's Bluetooth (core, permissions), a scanner and one GATT connection,
 * which all report to the same callback.
 */
public class BleClient {

    private final Context context;
    private final BleCallback bleCallback;
    private final BleCore bleCore;
    private final BlePermission blePermission;
    private final BleScanner bleScanner;
    private final BleConnection bleConnection;

    public BleClient(Context context, BleCallback bleCallback) {
        this.context = context;
        this.bleCallback = bleCallback;
        this.bleCore = new BleCore(this);
        this.blePermission = new BlePermission(context);
        this.bleScanner = new BleScanner(this);
        this.bleConnection = new BleConnection(this);
    }

    public Context getContext() {
        return context;
    }

    public BleCallback getBleCallback() {
        return bleCallback;
    }

    public BleCore getBleCore() {
        return bleCore;
    }

    public BlePermission getBlePermission() {
        return blePermission;
    }

    public BleScanner getBleScanner() {
        return bleScanner;
    }

    public BleConnection getBleConnection() {
        return bleConnection;
    }

    public void connect(BleDevice bleDevice) {
        bleConnection.connectToGattServer(bleDevice);
    }

    /**
     * Closes the connection; ON_DISCONNECTED follows through the callback.
     */
    public void disconnect() {
        bleConnection.destroyCurrentGattConnection();
    }

    /**
     * Stops scanning, closes the connection and stops listening to Bluetooth being turned on or
     * off, for good.
     */
    public void end() {
        bleScanner.stopScan();
        bleConnection.destroyCurrentGattConnection();
        bleCore.unregisterReceiver();
    }
}
