package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Confirms one descriptor write of the connect sequence.
 */
public interface DescriptorWriteCallback {
    /**
     * The descriptor tells which write of the sequence this call confirms.
     */
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
