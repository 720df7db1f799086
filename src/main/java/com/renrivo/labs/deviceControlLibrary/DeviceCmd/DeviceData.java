package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;

/**
 * Data of a device
 */
public abstract class DeviceData {
    /**
     * Update device-specific data by a response of a read-command from the device
     * @param readCommand the read command
     * @throws DeviceException
     */
    public abstract boolean update(BleReadCommand readCommand) throws DeviceException;

    /**
     * Does nothing by default; subclasses override it to read data from the advertising bytes.
     */
    public void updateByScanRecord(byte[] scanRecord, String mac) {
        // to overwrite
    }
}
