package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.le.ScanCallback;

/**
 * Looks for beacons (BLE) near the user while the indoor-location setting is on: started by the
 * main screen and the settings.
 */
public class BeaconHandler {

    private static BeaconHandler INSTANCE;

    private final ScanCallback m_callback = new ScanCallback() {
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
        if (BluetoothManager.getInstance().isBluetoothEnabled() && PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            BluetoothManager.getInstance().startScan(m_callback);
        }
    }

    public void stop() {
        BluetoothManager.getInstance().stopScan();
    }
}
