package com.Renrivo.android.slitte.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * The person finder: while on, the device announces itself over BLE (a fixed service id) so that
 * devices of the site (e.g. at the entrance) can tell the user is near.
 */
@SuppressLint("MissingPermission")
public class BlePersonFinderManager {

    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe4a-0000-1000-8000-00805f9b34fb"));

    private static BlePersonFinderManager INSTANCE;

    /**
     * True only after onStartSuccess; while a start is still pending it stays false.
     */
    private boolean m_advertising;
    private final AdvertiseCallback m_callback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            m_advertising = true;
        }

        @Override
        public void onStartFailure(int errorCode) {
            m_advertising = false;
        }
    };

    private BlePersonFinderManager() {
    }

    public static synchronized BlePersonFinderManager get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BlePersonFinderManager();
        }
        return INSTANCE;
    }

    public synchronized boolean isAdvertising() {
        return m_advertising;
    }

    /** Starts announcing when Bluetooth is on and the device can advertise. */
    public synchronized void startBle() {
        BluetoothLeAdvertiser advertiser = advertiser();
        // Returns early while advertising, so repeated calls do not start a second advertisement.
        if (advertiser == null || m_advertising) {
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                .setConnectable(false)
                .build();
        // Carries only the service id, no device name.
        AdvertiseData data = new AdvertiseData.Builder().addServiceUuid(SERVICE_UUID).build();
        advertiser.startAdvertising(settings, data, m_callback);
    }

    public synchronized void stopBle() {
        BluetoothLeAdvertiser advertiser = advertiser();
        if (advertiser != null) {
            // Stopping needs the same callback object that started the advertisement.
            advertiser.stopAdvertising(m_callback);
        }
        // Cleared even when Bluetooth is off and nothing could be stopped.
        m_advertising = false;
    }

    private static BluetoothLeAdvertiser advertiser() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // null when there is no adapter, Bluetooth is off, or the device cannot advertise.
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeAdvertiser() : null;
    }
}
