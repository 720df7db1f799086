package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

/**
 * A device's response to one BLE command: the id of the command it answers and the bytes received.
 */
public class BleReadCommand {

    private final int bleCommandId;
    private final byte[] data;

    public BleReadCommand(int bleCommandId, byte[] data) {
        this.bleCommandId = bleCommandId;
        // The array is kept as given, not copied, so later changes to it show here.
        this.data = data;
    }

    public int getBleCommandId() {
        return bleCommandId;
    }

    public byte[] getData() {
        return data;
    }
}
