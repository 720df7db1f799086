/*
 * Holds what is known about one device: MAC, name, connection state, signal strength, scan record
 * and decoded data, either left empty or filled from a found BleDevice. The owning
 * DeviceControlModule supplies the empty DeviceData that getData and resetData install.
 */
package com.renrivo.labs.deviceControlLibrary;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;

public class Device {

    //region members
    protected String mac = null;
    protected String name = null;
    protected DeviceConnectionState connectionState = DeviceConnectionState.DISCONNECTED;
    protected DeviceData data = null;
    protected Integer rssi = null;
    /**
     * Marked transient, so Java serialization skips the raw scan record and the module reference.
     */
    protected transient byte[] scanRecord = null;
    private final transient DeviceControlModule deviceControlModule;
    //endregion

    //region constructor
    public Device(DeviceControlModule deviceControlModule) {
        this.deviceControlModule = deviceControlModule;
    }

    /**
     * Copies address, name, RSSI and scan record from the BLE device; data stays null until
     * getData first asks the module.
     */
    public Device(DeviceControlModule deviceControlModule, BleDevice bleDevice, DeviceConnectionState connectionState) {
        this.deviceControlModule = deviceControlModule;

        this.mac = bleDevice.getAddress();
        this.name = bleDevice.getName();
        this.connectionState = connectionState;
        this.data = null;
        this.rssi = bleDevice.getRssi();
        this.setScanRecord(bleDevice.getScanRecord());
    }
    //endregion

    //region getter / setter
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getScanRecord() {
        return this.scanRecord;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public DeviceConnectionState getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(DeviceConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public DeviceData getData() {
        // Lazily fills data with the module's empty DeviceData. Later calls return that same
        // object until setData or resetData replace it.
        if (this.data == null) {
            this.data = this.deviceControlModule.getEmptyDeviceData();
        }
        return data;
    }

    public void setData(DeviceData data) {
        this.data = data;
    }
    //endregion

    //region public methods
    public boolean hasMac(String mac) {
        if (this.mac == null || mac == null)
            return false;
        // The comparison ignores case through toUpperCase, so "aa:bb" matches "AA:BB"; a null on
        // either side gives false.
        return this.mac.toUpperCase().equals(mac.toUpperCase());
    }

    public boolean hasName(String name) {
        if (this.name == null || name == null)
            return false;
        // Unlike hasMac, this comparison is case sensitive.
        return this.name.equals(name);
    }

    public boolean isMacSet() {
        return (this.mac != null && this.mac.length() > 0);
    }

    public boolean isNameSet() {
        return (this.name != null && this.name.length() > 0);
    }

    public void resetData() {
        // Also clears RSSI and scan record, so the device keeps only its MAC, name and connection
        // state.
        this.data = this.deviceControlModule.getEmptyDeviceData();

        this.rssi = null;
        this.scanRecord = null;
    }

    public void updateBluetoothName(byte[] bDeviceName) {
        // Decoded with the platform default charset, and the whole array becomes the name,
        // including any trailing bytes.
        this.name = new String(bDeviceName);
    }
    //endregion
}
