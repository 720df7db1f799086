package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Characteristic properties and the names of the BLE action types: 0 read, 1 write,
 * 2 set notification.
 */
final class BleUtil {

    private BleUtil() {
    }

    /**
     * Either write property makes it writable, so a write-without-response characteristic passes
     * too.
     */
    static boolean isCharacteristicWritable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    /**
     * Notify or indicate both count, so an indicate-only characteristic is taken as notifiable.
     */
    static boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
    }

    static boolean isValidBleActionType(int bleActionType) {
        return bleActionType >= 0 && bleActionType <= 2;
    }

    static String getBleActionTypeName(int bleActionType) {
        switch (bleActionType) {
            case 0:
                return "READ";
            case 1:
                return "WRITE";
            case 2:
                return "SET_NOTIFICATION";
            default:
                // Other numbers keep their value in the name, e.g. 5 gives "UNKNOWN(5)".
                return "UNKNOWN(" + bleActionType + ")";
        }
    }
}
