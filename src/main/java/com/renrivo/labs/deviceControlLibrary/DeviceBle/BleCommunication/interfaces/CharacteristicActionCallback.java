package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Result of a read (0), write (1) or set-notification (2) action on a characteristic.
 */
public interface CharacteristicActionCallback {
    /**
     * bleActionType follows BleUtil's numbering, so BleUtil.getBleActionTypeName names it for
     * logs.
     */
    void onCharacteristicAction(int bleActionType, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
