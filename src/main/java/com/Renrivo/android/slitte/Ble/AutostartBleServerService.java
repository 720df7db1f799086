package com.Renrivo.android.slitte.Ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteApp;
import com.renrivo.utilities.logger.Log;

import java.util.Collections;
import java.util.UUID;

/**
 * Makes the phone findable for a device that is being set up: {@link #publishServer()}
 * advertises the service {@link SlitteApp#bleServiceUuid()} (built from the setup key), and
 * {@link #scanBLE} looks for a device that advertises the same service, reporting
 * {@link Ble.BleStatus} codes to its callback.
 */
@SuppressLint("MissingPermission")
public class AutostartBleServerService extends Service {

    private static final String TAG = AutostartBleServerService.class.getName();

    private final IBinder m_binder = new LocalBinder();
    private BluetoothLeAdvertiser m_advertiser;
    private BluetoothLeScanner m_scanner;
    /**
     * Set by each scanBLE call. Every later status report, including the one in onDestroy, goes to
     * the latest caller.
     */
    private Callback<Integer> m_scanCallback;

    public class LocalBinder extends Binder {
        public AutostartBleServerService getServerInstance() {
            return AutostartBleServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /** Advertises the setup service; nothing happens without Bluetooth or setup key. */
    public void publishServer() {
        BluetoothAdapter adapter = getAdapter();
        String uuid = SlitteApp.bleServiceUuid();
        // Returns silently, unlike scanBLE, which reports STOPPED in the same cases.
        if (adapter == null || !adapter.isEnabled() || uuid == null) {
            return;
        }
        m_advertiser = adapter.getBluetoothLeAdvertiser();
        if (m_advertiser == null) {
            return;
        }
        // Connectable, so the found phone can be connected to, not only seen. Low latency
        // advertises at the shortest interval.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(UUID.fromString(uuid)))
                .build();
        try {
            m_advertiser.startAdvertising(settings, data, m_advertiseCallback);
        } catch (SecurityException e) {
            Log.w(TAG, e, "no Bluetooth permission");
        }
    }

    /** Scans for the device being set up (any device if {@code allDevices}). */
    public void scanBLE(boolean allDevices, Callback<Integer> callback) {
        // Stored before the checks, so an early failure still reaches this caller.
        m_scanCallback = callback;
        BluetoothAdapter adapter = getAdapter();
        String uuid = SlitteApp.bleServiceUuid();
        // A scan for all devices needs no setup key; only the filtered scan does.
        if (adapter == null || !adapter.isEnabled() || (uuid == null && !allDevices)) {
            report(Ble.BleStatus.STOPPED);
            return;
        }
        m_scanner = adapter.getBluetoothLeScanner();
        if (m_scanner == null) {
            report(Ble.BleStatus.STOPPED);
            return;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            if (allDevices) {
                // A null filter list means every advertising device counts.
                m_scanner.startScan(null, settings, m_bleScanCallback);
            } else {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(uuid))).build();
                m_scanner.startScan(Collections.singletonList(filter), settings, m_bleScanCallback);
            }
            // SCANNING only means the scan started; hits arrive later in m_bleScanCallback.
            report(Ble.BleStatus.SCANNING);
        } catch (SecurityException e) {
            // A SecurityException here is reported as missing location permission, the permission
            // BLE scans need.
            report(Ble.BleStatus.NO_LOCATION_PERMISSION);
        }
    }

    private void report(Ble.BleStatus status) {
        if (m_scanCallback != null) {
            m_scanCallback.callback(status.getValue());
        }
    }

    private final ScanCallback m_bleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The first hit ends the scan, so one scan gives one CONNECTED. Here CONNECTED means
            // found, not a GATT connection.
            stopScan();
            report(Ble.BleStatus.CONNECTED);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The error code is not passed on; every failure is just STOPPED.
            report(Ble.BleStatus.STOPPED);
        }
    };

    private final AdvertiseCallback m_advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.w(TAG, "advertising failed: " + errorCode);
        }
    };

    private void stopScan() {
        if (m_scanner != null) {
            try {
                m_scanner.stopScan(m_bleScanCallback);
            } catch (Exception ignored) {
                // Bluetooth went off meanwhile
            }
            // Cleared, so a second stopScan (e.g. from onDestroy after a hit) does nothing.
            m_scanner = null;
        }
    }

    @Override
    public void onDestroy() {
        stopScan();
        if (m_advertiser != null) {
            try {
                m_advertiser.stopAdvertising(m_advertiseCallback);
            } catch (Exception ignored) {
                // Bluetooth went off meanwhile
            }
        }
        // The last scan caller always hears STOPPED, even if no scan was running.
        report(Ble.BleStatus.STOPPED);
        super.onDestroy();
    }
}
