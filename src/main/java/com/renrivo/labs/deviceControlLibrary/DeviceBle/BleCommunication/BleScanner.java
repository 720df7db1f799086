/*
 * Runs Bluetooth LE scans and reports results, state changes and errors through the client's
 * callback. On API 21 and later it uses the platform LE scanner; on older versions it uses the
 * adapter's LE scan. startScan checks permissions, the adapter and the Bluetooth state, stops any
 * running scan, refuses to start while a GATT connection is being made, then starts the platform
 * scan under syncIsScanning and may schedule a timeout. Both scan callbacks feed
 * handleOnScanResult, which reports only addresses not already in lastFoundDevices (the list is
 * cleared at each start). stopScan cancels pending timers, stops the platform scan only while
 * isScanning is set, and drops the cached scanner.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE - Scanner
 */
public class BleScanner {

    // region (local) variables

    private String TAG = BaseUtil.createTag(BleScanner.class);

    /**
     * Provides the permission check, adapter access, connection state and the callback that
     * receives every update and error.
     */
    private final BleClient bleClient;

    /**
     * Fetched from the adapter on the first API 21 start and reused after that;
     * deleteBleScanInstance clears it after each stop, so the next start fetches it again.
     */
    private BluetoothLeScanner btScanner;

    /**
     * Replaced only by non-null settings, so a caller can never null it.
     */
    private BleScanSettings mBleScanSettings;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * scanner; every stopScan clears this handler's pending tasks.
     */
    private final Handler repeatingBLEScanHandler = new Handler();

    /**
     * Holds at most one pending timeout, because startScan removes earlier ones before posting;
     * the runnable runs on the constructing thread's Looper.
     */
    private final Handler totalScanDurationHandler = new Handler();

    /**
     * Guarded by syncIsScanning; set only after a platform start returns without throwing, and
     * cleared only in stopScan.
     */
    private boolean isScanning = false;

    /**
     * Devices reported in the current scan, used to suppress repeat reports of the same address;
     * guarded by syncScanResult and cleared at each platform start.
     */
    private final List<BleDevice> lastFoundDevices;
    private final Object syncScanResult = new Object();//never used for a wait-notify, so normal object is enough
    private final Object syncIsScanning = new Object();//never used for a wait-notify, so normal object is enough

    // endregion (local) variables

    BleScanner(BleClient bleClient) {
        this.bleClient = bleClient;
        lastFoundDevices = new ArrayList<>();
        // Default settings, so getSettings and startScan(null) always have a value.
        mBleScanSettings = new BleScanSettings.Builder().build();
    }

    BleScanSettings getSettings() {
        return mBleScanSettings;
    }

    // region Scan logic

    public void startScan(BleScanSettings scanSettings) {
        // A null argument keeps the previous settings.
        if (scanSettings != null) {
            mBleScanSettings = scanSettings;
        }
        //Get all needed permissions (like location permission)
        if (!bleClient.getBlePermission().allPermissionGranted()) {
            bleClient.getBleCallback().onBleError(BleErrorType.PERMISSION_NOT_GRANTED, "location permission not granted by user", null);
            return;
        }
        //get bt-adapter
        if (bleClient.getBleCore().getBtAdapter() == null) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_ERROR, "ble-scan cannot be started: no btAdapter", null);
            return;
        }
        //check if bt is enabled
        if (!bleClient.getBleCore().btIsOn()) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLUETOOTH_OFF, "", null);
            return;
        }

        //stop running scan (if there is one)
        stopScan();

        // This check runs after stopScan, so a running scan is stopped even when the new one is
        // refused here.
        if (bleClient.getBleConnection().isConnectingToGattServer()) {
            bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_ERROR, "ble-scan cannot be started: already connecting to device", null);
            return;
        }

        //start the scan
        synchronized (syncIsScanning) {
            try {
                // LOLLIPOP is API 21, the first version with BluetoothLeScanner.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startScanApi21();
                } else {
                    startScanApi18();
                }
            } catch (Exception e) {
                // A failed start returns here, leaving isScanning unchanged and scheduling no
                // timeout.
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_SCAN_ERROR, e.getMessage(), e);
                return;
            }

            // stopScan above has normally cleared the flag, so SCAN_STARTED is sent once for each
            // successful start.
            if (!isScanning) {
                isScanning = true;
                bleClient.getBleCallback().onUpdate(null, BleIntentType.SCAN_STARTED);

            }
        }

        //stop scan after predefined time and inform about that with an error
        if (mBleScanSettings.getTotalScanDurationMs() > 0) {
            // A duration of zero or less skips this block, so the scan runs until stopped. For
            // example, with 10000 ms the scan is stopped 10 s later and BLE_SCAN_TIMEOUT is
            // reported. The runnable reads mBleScanSettings only when it fires, so setSettings
            // changes the logged duration but not the delay.
            synchronized (syncIsScanning) {
                totalScanDurationHandler.removeCallbacksAndMessages(null);
                totalScanDurationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "stop scan, scan timeout reached", LogUtil.createLogData("timeout after " + mBleScanSettings.getTotalScanDurationMs() + " ms"));
                        stopScan();
                        bleClient.getBleCallback().onBleError(
                                BleErrorType.BLE_SCAN_TIMEOUT,
                                "stopped scan because scan duration reached after " + mBleScanSettings.getTotalScanDurationMs() + " ms",
                                null);
                    }
                }, mBleScanSettings.getTotalScanDurationMs());
            }
        }
    }

    /**
     * @throws Exception if any exception occurs.
     */
    private void startScanApi21() throws Exception {
        if (btScanner == null){
            btScanner = bleClient.getBleCore().getBtAdapter().getBluetoothLeScanner();
        }
        if (btScanner != null) {
            synchronized (syncScanResult) {
                lastFoundDevices.clear();
            }
            // With the flag set, the platform applies the settings' scan filters; otherwise every
            // advertisement is passed to the callback.
            if (mBleScanSettings.isServiceUuidInAdvertisementIncluded()) {
                btScanner.startScan(mBleScanSettings.getScanFilterList(), mBleScanSettings.getScanSettings(), bleScanApi21Callback);
            } else {
                btScanner.startScan(null, mBleScanSettings.getScanSettings(), bleScanApi21Callback);
            }
        } else {
            // startScan catches this and reports it as BLE_SCAN_ERROR.
            throw new Exception("ble-scan cannot be started: no btScanner");
        }
    }

    /**
     * @throws Exception if any exception occurs.
     */
    @SuppressWarnings("deprecation")
    private void startScanApi18() throws Exception {
        if (bleClient.getBleCore().getBtAdapter() != null) {
            synchronized (syncScanResult) {
                lastFoundDevices.clear();
            }
            // The same callback instance must be passed to stopLeScan for the scan to stop.
            bleClient.getBleCore().getBtAdapter().startLeScan(bleScanApi18Callback);
        } else {
            throw new Exception("ble-scan cannot be started: no btAdapter");
        }
    }


    /**
     * Does not restart a running scan; the new values apply from the next start, and a pending
     * timeout reads them when it fires.
     */
    public void setSettings(BleScanSettings scanSettings) {
        if (scanSettings != null) {
            mBleScanSettings = scanSettings;
        }
    }

    /**
     * Can be called repeatedly. Timers are always cleared, but the platform stop and SCAN_STOPPED
     * happen only while isScanning is true. The flag is cleared even if innerStopScan returns
     * false.
     */
    public void stopScan() {
        synchronized (syncIsScanning) {
            //stop scan
            totalScanDurationHandler.removeCallbacksAndMessages(null);
            repeatingBLEScanHandler.removeCallbacksAndMessages(null);

            if (!isScanning) {
                //scanner is currently not active!
                return;
            }

            innerStopScan();
            isScanning = false;
        }
        deleteBleScanInstance();

        bleClient.getBleCallback().onUpdate(null,BleIntentType.SCAN_STOPPED);
    }

    @SuppressWarnings("deprecation")
    boolean innerStopScan() {
        // With Bluetooth off nothing is stopped and the result is true; false means a missing
        // scanner or adapter, or a caught exception.
        try {
            if (bleClient.getBleCore().btIsOn()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (btScanner != null) {
                        btScanner.stopScan(bleScanApi21Callback);
                    } else {
                        return false;
                    }
                } else if (Build.VERSION.SDK_INT >= 18) {
                    if (bleClient.getBleCore().getBtAdapter() != null) {
                        bleClient.getBleCore().getBtAdapter().stopLeScan(bleScanApi18Callback);
                    } else {
                        LogUtil.w(TAG, "ble-scan cannot be stopped: no btAdapter");
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, e, "stopScan failed");
            return false;
        }
    }

    /**
     * Kept in a field because stopScan must receive the same instance that startScan registered.
     */
    private ScanCallback bleScanApi21Callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            try {
                handleScanResultApi21(result);
            }catch(Exception e){
                LogUtil.w(TAG,e,"onScanResult error, callbackType: "+callbackType);
            }
        }

        // Batched results go through the same per-result path, so each address is still
        // deduplicated.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            try {
                LogUtil.d(TAG, "onBatchScanResults: " + results.size());
                for (ScanResult result : results) {
                    handleScanResultApi21(result);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e, "onBatchScanResults error");
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The 100 ms sleep blocks the thread delivering the callback. Stopping and reporting
            // sit in separate try blocks, so BLE_ERROR is still reported when stopping throws.
            try {
                //wait briefly, then stop the scan
                Thread.sleep(100);
                stopScan();
            } catch (Exception e) {
                LogUtil.w(TAG, e, "onScanFailed, errorCode:" + errorCode + ", stop scan failed.");
            }
            try {
                LogUtil.w(TAG, "onScanFailed. errorCode: " + errorCode);
                bleClient.getBleCallback().onBleError(BleErrorType.BLE_ERROR, "ble-scan failed, errorCode: " + errorCode, null);
            } catch (Exception e) {
                LogUtil.w(TAG, e, "onScanFailed error, errorCode: " + errorCode);
            }
        }
    };

    private void handleScanResultApi21(ScanResult result) {
        // A missing scan record becomes an empty UUID list and an empty byte array, so
        // handleOnScanResult never receives null for these.
        ScanRecord scanRecord = result.getScanRecord();
        handleOnScanResult(result.getDevice(), result.getRssi(),
                (scanRecord != null ? scanRecord.getServiceUuids() : new ArrayList<ParcelUuid>()),
                (scanRecord != null ? scanRecord.getBytes() : new byte[0]));
    }

    @SuppressWarnings("deprecation")
    private BluetoothAdapter.LeScanCallback bleScanApi18Callback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            try {
                // The legacy callback gives only the raw advertisement, so service UUIDs are
                // parsed here.
                List<ParcelUuid> serviceUuids = parseUuids(scanRecord);
                if (serviceUuids == null) serviceUuids = new ArrayList<>();
                handleOnScanResult(device, rssi, serviceUuids, scanRecord);

            } catch (Exception e) {
                LogUtil.w(TAG, e, "onLeScan error");
            }
        }
    };

    private void handleOnScanResult(BluetoothDevice device, int rssi, List<ParcelUuid> serviceUuids, byte[] serviceData) {
        BleDevice dev = null;
        // Building the device, checking for a duplicate and adding it happen under one lock, so
        // two results with the same address cannot both be reported; the callback runs outside the
        // lock.
        synchronized (syncScanResult) {
            dev = new BleDevice(device, rssi, serviceUuids, serviceData);
            if (existsInFoundedDevices(dev))
                return;
            lastFoundDevices.add(dev);
        }
        LogUtil.v(TAG, "BLE-DeviceFound: name: " + dev.getName() + " rssi: " + rssi);
        bleClient.getBleCallback().onUpdate(dev, BleIntentType.ON_DEVICE_FOUND);

    }

    /**
     * Walks the advertisement's structures: a length byte that counts the type byte plus the data,
     * then the type, then length-1 data bytes. For example, 03 03 0D 18 gives length 3 and type
     * 0x03, and one little-endian short 0x180D becomes "0000180d-0000-1000-8000-00805f9b34fb".
     * Formatter prints negative shorts as unsigned 16-bit hex.
     */
    private List<ParcelUuid> parseUuids(byte[] advertisedData) {
        List<ParcelUuid> uuids = new ArrayList<>();

        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // At least a length, a type and one data byte must remain; a zero length marks the end of
        // the data.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (length >= 2) {
                        uuids.add(ParcelUuid.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16) {
                        // 128-bit UUIDs arrive least-significant byte first, so the first
                        // little-endian long is the low half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(ParcelUuid.fromString(new UUID(msb, lsb).toString()));
                        length -= 16;
                    }
                    break;

                default:
                    ((Buffer) buffer).position(Math.min(buffer.limit(), buffer.position() + (length & 0xFF) - 1));
                    break;
            }
        }

        return uuids;
    }

    /**
     * A null device or address counts as not found, so such a result is always added and reported.
     * The lock is reentrant and is already held when called from handleOnScanResult.
     */
    private boolean existsInFoundedDevices(BleDevice dev) {
        if (dev == null || dev.getAddress() == null)
            return false;
        synchronized (syncScanResult) {
            for (BleDevice device : lastFoundDevices) {
                if (device == null || device.getDevice() == null
                        || device.getDevice().getAddress() == null)
                    continue;
                // Addresses are compared in lower case, so the same address in different letter
                // case is treated as one device.
                if (device.getDevice().getAddress().toLowerCase()
                        .equals(dev.getAddress().toLowerCase()))
                    return true;
            }
        }
        return false;
    }

    // endregion Scan logic

    void deleteBleScanInstance() {
        // Forces the next API 21 start to fetch the scanner from the adapter again.
        this.btScanner = null;
    }
}
