/*
 * Callback contract through which the BLE layer reports device updates, changed characteristic
 * values and errors to its listener.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;

public interface BleCallback {
	public void onUpdate(final BleDevice deviceReference, final BleIntentType bleIntentType);

	void onDataChanged(final BleDevice device, final BluetoothGattCharacteristic characteristic, final byte[] value);
	/**
	 * Reports a failure as an error category, a message and the exception that goes with it.
	 */
	void onBleError(BleErrorType errorType, String message, Exception e);
}
