package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

/**
 * Outcome of starting a read, write or set-notification action on a characteristic. OK means only
 * that the request was handed to the GATT; the result comes through the action callback.
 */
public enum BleActionResultType {
    /**
     * The only value meaning the request went out; each other value names why it did not.
     */
    OK,
    BLUETOOTH_IS_OFF,
    PERMISSION_NOT_GRANTED,
    NO_DATA,
    DATA_TOO_BIG,
    GATT_SERVICE_NOT_FOUND,
    CHARACTERISTIC_NOT_FOUND,
    EXECUTE_ERROR,
    EXCEPTION
}
