package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;

/**
 * Result of an MTU request.
 */
public interface RequestMtuCallback {
    /**
     * mtu is the size agreed on, which may be smaller than the size requested.
     */
    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
}
