/*
 * Wraps one Bluetooth LE peripheral, built either from a scan hit or from a GATT connection. A
 * scan hit carries signal strength, the raw scan record, advertised service UUIDs and the time it
 * was found. A GATT-built instance instead takes its device and service UUIDs from the GATT
 * object. Both forms support case-insensitive matching by MAC, name and service UUID. A default
 * write characteristic can be attached by code in the same package.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.List;

public class BleDevice {
    /**
     * Log tag derived from the class, used by the LogUtil call in parseServiceUuids.
     */
    private static String TAG = BaseUtil.createTag(BleDevice.class);
    private BluetoothDevice btDevice;
    private List<ParcelUuid> serviceUuids = new ArrayList<>();
    private int txPowerLevel;
    /**
     * Boxed so a GATT-built instance can hold null; toString then leaves out the rssi part.
     */
    private Integer rssi;
    private final byte[] scanRecord;
    /**
     * Milliseconds since the epoch, stamped only by the scan constructor; a GATT-built instance
     * keeps 0.
     */
    private long lastFound;
    private BluetoothGatt btGatt;
    private BluetoothGattCharacteristic defaultCharacteristicToWrite;


    /**
     * Scan-path constructor; a null service list is swapped for an empty one so later loops need
     * no null guard on this path.
     */
    BleDevice(BluetoothDevice device, int rssi, List<ParcelUuid> serviceUuids2, byte[] scanRecord) {
        this.btDevice = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;

        if (serviceUuids2 != null) serviceUuids = serviceUuids2;
        else serviceUuids = new ArrayList<>();
        lastFound = System.currentTimeMillis();
    }

    /**
     * GATT-path constructor with no scan record and no RSSI. With a null gatt, btDevice stays
     * null, so getAddress and getName return null.
     */
    public BleDevice(BluetoothGatt gatt) {
        this.btGatt = gatt;
        this.scanRecord = null;
        this.rssi = null;

        if (gatt != null) {
            this.btDevice = gatt.getDevice();
            // Copies the service UUIDs once, at construction; services the GATT object reports
            // later are not picked up.
            this.serviceUuids = parseServiceUuids(gatt);
        } else {
            this.serviceUuids = new ArrayList<>();
        }
    }

    private List<ParcelUuid> parseServiceUuids(BluetoothGatt btGatt) {
        List<ParcelUuid> parcelUuids = new ArrayList<>();
        for (BluetoothGattService sr : btGatt.getServices()) {
            try {
                // Converts through the UUID string form. A failing entry is logged and skipped, so
                // the remaining services are still collected.
                ParcelUuid uuid = ParcelUuid.fromString(sr.getUuid().toString());
                parcelUuids.add(uuid);
            } catch (Exception ex) {
                LogUtil.e(TAG, ex, "parseServiceUuids, error: ");

            }
        }
        return parcelUuids;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getAddress() {
        return btDevice != null ? btDevice.getAddress() : null;
    }

    public String getName() {
        return btDevice != null ? btDevice.getName() : null;
    }

    public Integer getRssi() {
        return rssi;
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    long getLastFound() {
        return lastFound;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "address='" + getAddress() + '\'' +
                ", name='" + getName() + '\'' +
                (rssi != null ? (", rssi=" + rssi) : "") +
                '}';
    }

    public LogData toLogData() {
        LogData logData = new LogData();
        logData.add("bleDevice", toString());
        return logData;
    }


    public List<ParcelUuid> getServiceUuids() {
        // Falls back to a fresh empty list rather than returning null.
        return serviceUuids != null ? serviceUuids : new ArrayList<>();
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    /**
     * Compares lowercased strings, so "0000FFE0-…" matches "0000ffe0-…". A null argument or a null
     * list gives false.
     */
    public boolean hasServiceUuid(ParcelUuid otherServiceUUID) {
        if (otherServiceUUID == null) return false;

        if (serviceUuids != null) {
            for (ParcelUuid serviceUuid : serviceUuids) {
                if (serviceUuid.toString().toLowerCase().equals(otherServiceUUID.toString().toLowerCase()))
                    return true;
            }
        }
        return false;
    }

    BluetoothGatt getBtGatt() {
        return btGatt;
    }

    BluetoothDevice getDevice() {
        return btDevice;
    }

    /**
     * Package-private, so only code in this package can attach the characteristic that
     * getDefaultCharacteristicToWrite later returns.
     */
    void setDefaultCharacteristicToWrite(BluetoothGattCharacteristic defaultCharacteristicToWrite) {
        this.defaultCharacteristicToWrite = defaultCharacteristicToWrite;
    }

    public BluetoothGattCharacteristic getDefaultCharacteristicToWrite() {
        return defaultCharacteristicToWrite;
    }

    /**
     * Case-insensitive, e.g. "AA:BB:CC:DD:EE:FF" matches "aa:bb:cc:dd:ee:ff". A null value or an
     * unknown address gives false.
     */
    public boolean hasMac(String value) {
        if (value == null) return false;
        String mac = getAddress();
        return mac != null && mac.toUpperCase().equals(value.toUpperCase());
    }

    /**
     * Same uppercase comparison as hasMac, applied to the device name.
     */
    public boolean hasName(String value) {
        if (value == null) return false;
        String name = getName();
        return name != null && name.toUpperCase().equals(value.toUpperCase());
    }
}
