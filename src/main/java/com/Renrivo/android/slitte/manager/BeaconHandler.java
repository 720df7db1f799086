package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks for beacons (BLE) near the user while the indoor-location setting is on: started by the
 * main screen and the settings, it keeps the signal strength last seen per beacon address. The
 * scan is its own, not BluetoothManager's, which the main screen stops on every tapp switch.
 */
public class BeaconHandler {

    private static BeaconHandler INSTANCE;

    private final Map<String, Integer> m_seen = new HashMap<>();
    /**
     * The lock guards m_seen, which the scan callback writes while getRssi reads and stop clears
     * it.
     */
    private final ScanCallback m_callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            synchronized (m_seen) {
                // The latest value replaces the one before; entries go only when stop clears them
                // all.
                m_seen.put(result.getDevice().getAddress(), result.getRssi());
            }
        }
    };

    private BeaconHandler() {
    }

    public static synchronized BeaconHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BeaconHandler();
        }
        return INSTANCE;
    }

    /** Starts the scan when Bluetooth is on and the location permission (needed to scan) is granted. */
    public void start(Activity activity) {
        // When either check fails nothing starts, and the caller is not told.
        if (BluetoothManager.getInstance().isBluetoothEnabled() && PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(m_callback);
        }
    }

    public void stop() {
        // Checks the adapter for null, since stop may run on a device without Bluetooth.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(m_callback);
        }
        synchronized (m_seen) {
            // After this getRssi returns null until the next scan reports.
            m_seen.clear();
        }
    }

    /** Signal strength (dBm) last seen from the beacon with this address, or null. */
    public Integer getRssi(String address) {
        synchronized (m_seen) {
            return m_seen.get(address);
        }
    }
}
