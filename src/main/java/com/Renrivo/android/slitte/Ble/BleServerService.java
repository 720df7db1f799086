package com.Renrivo.android.slitte.Ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrivo.utilities.logger.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GATT server for setting up a device's Wi-Fi over BLE. A device that is being set up connects
 * to the phone on the service {@link SlitteApp#bleServiceUuid()} and pairs with it (the
 * characteristic takes encrypted access only); the phone sends a paired device commands
 * ({@link Ble.BleCommands}) as notifications of one characteristic, the device writes its
 * answers ({@link Ble.BleResults}) to it. A message is one code byte followed by UTF-8 JSON.
 * Connection changes go to the callback given to {@link #initialize}; answers to the callback of
 * the command that asked for them.
 */
@SuppressLint("MissingPermission")
public class BleServerService extends Service {

    private static final String TAG = BleServerService.class.getName();
    static final UUID CHARACTERISTIC_UUID = UUID.fromString("7a3e7a72-5bdb-405c-bc19-000000000001");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder m_binder = new LocalBinder();
    private BluetoothGattServer m_gattServer;
    private BluetoothGattCharacteristic m_characteristic;
    private Callback<Object> m_statusCallback;
    private final Map<String, BluetoothDevice> m_connectedDevices = new HashMap<>();
    private final Map<Integer, Callback<Object>> m_resultCallbacks = new HashMap<>();

    public class LocalBinder extends Binder {
        public BleServerService getService() {
            return BleServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    /** Opens the GATT server; false if the device has no (switched-on) Bluetooth or no setup key is set. */
    public boolean initialize(Activity activity, Callback<Object> callback) {
        m_statusCallback = callback;
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        String serviceUuid = SlitteApp.bleServiceUuid();
        if (adapter == null || !adapter.isEnabled() || serviceUuid == null) {
            return false;
        }
        try {
            m_gattServer = manager.openGattServer(activity, m_gattCallback);
            if (m_gattServer == null) {
                return false;
            }
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            m_characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED);
            m_characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED | BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED));
            service.addCharacteristic(m_characteristic);
            return m_gattServer.addService(service);
        } catch (SecurityException e) {
            Log.w(TAG, e, "no Bluetooth permission");
            return false;
        }
    }

    /** Reports CONNECTED if a device is connected to the server, else SCANNING (waiting for one). */
    public void sendConnectedDevices(Callback<Object> callback) {
        reportStatus(callback, m_connectedDevices.isEmpty() ? Ble.BleStatus.SCANNING : Ble.BleStatus.CONNECTED);
    }

    /** Asks the device with the address {@code id} for the Wi-Fi networks it sees. */
    public void startWifiScan(String id, Callback<Object> callback) {
        m_resultCallbacks.put(Ble.BleResults.SCAN_WIFI_RESULT.getValue(), callback);
        send(id, Ble.BleCommands.SCAN_WIFI, new JsonObject());
    }

    /** Tells the connected device which Wi-Fi network to join. */
    public void bleConnectWifi(String ssid, String password, int networkType, String ip, String gateway, String dns, Callback<Object> callback) {
        JsonObject wifi = new JsonObject();
        wifi.addProperty("ssid", ssid);
        wifi.addProperty("password", password);
        wifi.addProperty("type", networkType);
        wifi.addProperty("ip", ip);
        wifi.addProperty("gateway", gateway);
        wifi.addProperty("dns", dns);
        m_resultCallbacks.put(Ble.BleResults.CONNECT_WIFI_STATUS.getValue(), callback);
        for (String address : m_connectedDevices.keySet()) {
            send(address, Ble.BleCommands.CONNECT_WIFI, wifi);
        }
    }

    private void send(String address, Ble.BleCommands command, JsonObject payload) {
        BluetoothDevice device = address != null ? m_connectedDevices.get(address) : null;
        if (device == null || m_gattServer == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return;
        }
        byte[] json = payload.toString().getBytes(StandardCharsets.UTF_8);
        byte[] message = new byte[json.length + 1];
        message[0] = (byte) command.getValue();
        System.arraycopy(json, 0, message, 1, json.length);
        m_characteristic.setValue(message);
        m_gattServer.notifyCharacteristicChanged(device, m_characteristic, false);
    }

    private static void reportStatus(Callback<Object> callback, Ble.BleStatus status) {
        if (callback != null) {
            BleServerResponse response = new BleServerResponse();
            response.setBleStatus(status.getValue());
            callback.callback(response);
        }
    }

    private final BluetoothGattServerCallback m_gattCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                m_connectedDevices.put(device.getAddress(), device);
                reportStatus(m_statusCallback, Ble.BleStatus.CONNECTED);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                m_connectedDevices.remove(device.getAddress());
                reportStatus(m_statusCallback, Ble.BleStatus.DISCONNECTED);
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            if (responseNeeded) {
                m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
            if (value == null || value.length == 0) {
                return;
            }
            Callback<Object> callback = m_resultCallbacks.get((int) value[0]);
            if (callback == null) {
                return;
            }
            String json = new String(Arrays.copyOfRange(value, 1, value.length), StandardCharsets.UTF_8);
            try {
                callback.callback(JsonParser.parseString(json));
            } catch (Exception e) {
                Log.w(TAG, e, "unreadable answer of the BLE device");
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            if (responseNeeded) {
                m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    private void close() {
        if (m_gattServer != null) {
            m_gattServer.close();
            m_gattServer = null;
        }
        m_connectedDevices.clear();
        m_resultCallbacks.clear();
    }
}
