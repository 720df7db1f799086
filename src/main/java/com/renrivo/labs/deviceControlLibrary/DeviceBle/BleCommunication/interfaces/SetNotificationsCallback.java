package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Called once per entry of a set-notifications chain; lastCallback is true for the final entry.
 */
public interface SetNotificationsCallback {
    /**
     * index is the entry's place in the chain; only the call with lastCallback true ends it.
     */
    void onSetNotification(int index, boolean lastCallback, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
