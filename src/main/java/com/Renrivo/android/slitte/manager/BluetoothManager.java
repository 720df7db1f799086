package com.Renrivo.android.slitte.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;

/** The device's Bluetooth: whether it is on, asking the user to switch it on, and one BLE scan. */
@SuppressLint("MissingPermission")
public class BluetoothManager {

    /** Request code of the system dialog that switches Bluetooth on. */
    public static final int REQUEST_ENABLE_BT = 4711;

    private static BluetoothManager INSTANCE;

    private ScanCallback m_scanCallback;

    private BluetoothManager() {
    }

    public static synchronized BluetoothManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManager();
        }
        return INSTANCE;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user, in the system's dialog, to switch Bluetooth on. */
    public void enableBluetooth(Activity activity) {
        // Asks only when there is an adapter and Bluetooth is off; the answer comes back under
        // REQUEST_ENABLE_BT.
        if (activity != null && BluetoothAdapter.getDefaultAdapter() != null && !isBluetoothEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /** Starts a BLE scan reporting to the callback, stopping a scan started before. */
    public synchronized boolean startScan(ScanCallback callback) {
        // Stops the earlier scan first, so at most one scan started here runs at a time.
        stopScan();
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            // false with Bluetooth off or missing; the earlier scan has been stopped all the same.
            return false;
        }
        scanner.startScan(callback);
        // Remembered only after startScan returned, so isActive stays false if starting throws.
        m_scanCallback = callback;
        return true;
    }

    /** True while a scan started here runs. */
    public synchronized boolean isActive() {
        return m_scanCallback != null;
    }

    public synchronized void stopScan() {
        if (m_scanCallback != null) {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null) {
                scanner.stopScan(m_scanCallback);
            }
            // Forgotten even when Bluetooth went off meanwhile and stopScan could not be called.
            m_scanCallback = null;
        }
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }
}
