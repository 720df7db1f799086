package com.renrivo.labs.deviceControlLibrary.DeviceBle;

import com.renrivo.labs.deviceControlLibrary.DeviceProgress;

/**
 * Receives every progress of one device command, up to ON_COMMAND_FINISHED or ON_COMMAND_ERROR.
 */
public interface DeviceCommandCallback {
    /**
     * Called many times per command; a finished or error progress ends the series.
     */
    void onProgressChanged(DeviceProgress progress);
}
