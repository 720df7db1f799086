package com.renrivo.labs.deviceControlLibrary.DeviceBle;

import com.renrivo.labs.deviceControlLibrary.DeviceProgress;

/**
 * Receives, for all modules, the changes of a device's connection state and of its data.
 */
public interface DeviceConnectionReceiver {
    /**
     * The progress type is the one DeviceConnectionState.parse gives for the new state.
     */
    void onConnectionStateChanged(DeviceProgress progress);

    void onDataChanged(DeviceProgress progress);
}
