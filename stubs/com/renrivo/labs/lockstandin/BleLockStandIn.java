/*
 * Stand-in for a BLE lock (a PsLock or an Omni lock), which is not served here: a plain model of
 * the lock device that advertises, offers the lock's GATT service and answers the commands
 * written to it by notifications, after the protocol of PsLockModule and OmniModule. It hands
 * Android's Bluetooth types to a host radio (in the tests Robolectric's Bluetooth shadows, which the
 * test wires up) and, like a real radio, answers later on the main looper, never within the call.
 */
package com.renrivo.labs.lockstandin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.renrivo.labs.omnilibrary.OmniModule;
import com.renrivo.labs.omnilibrary.OmniState.OmniData;
import com.renrivo.labs.pslocklibrary.PsLockModule;
import com.renrivo.labs.pslocklibrary.PsLockState.PsLockData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;
import java.util.function.Supplier;

public class BleLockStandIn {

    public enum Kind {PS_LOCK, OMNI}

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private static final byte BATTERY_PERCENT = 87;
    private static final int BATTERY_MILLIVOLT = 4000;
    private static final int UNLOCK_DURATION_S = 5;
    private static final byte OMNI_DEVICE_TYPE_CABLE_LOCK = 1;

    private final Kind kind;
    private final String address;
    private final String name;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private String key;
    private boolean unlocked;
    private boolean authenticated;
    private boolean notificationsOn;
    private boolean answering = true;

    public BleLockStandIn(Kind kind, String address, String name, String key) {
        this.kind = kind;
        this.address = address;
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public String getKey() {
        return key;
    }

    /**
     * A lock that is set not to answer still takes the writes, but sends no answer.
     */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public BluetoothDevice getDevice() {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        return device;
    }

    private ParcelUuid serviceUuid() {
        return kind == Kind.PS_LOCK ? PsLockModule.SERVICE_UUID : OmniModule.SERVICE_UUID;
    }

    private UUID commandUuid() {
        return (kind == Kind.PS_LOCK ? PsLockModule.COMMAND_CHARACTERISTIC_UUID : OmniModule.COMMAND_CHARACTERISTIC_UUID).getUuid();
    }

    private UUID answerUuid() {
        return (kind == Kind.PS_LOCK ? PsLockModule.ANSWER_CHARACTERISTIC_UUID : OmniModule.ANSWER_CHARACTERISTIC_UUID).getUuid();
    }

    /**
     * The advertisement: flags, the service UUID and the lock's name.
     */
    public ScanResult getAdvertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        UUID service = serviceUuid().getUuid();
        ByteBuffer record = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        record.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        record.put((byte) (1 + nameBytes.length)).put((byte) 0x09).put(nameBytes);
        return new ScanResult(getDevice(), ScanRecord.parseFromBytes(record.array()), -60, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * Advertises every 100 ms to the scans that the radio reports as running.
     */
    public void startAdvertising(final Supplier<? extends Collection<ScanCallback>> runningScans) {
        radio.post(new Runnable() {
            @Override
            public void run() {
                for (ScanCallback scan : new ArrayList<>(runningScans.get())) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, getAdvertisement());
                }
                radio.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        });
    }

    /**
     * The lock's GATT service: a command characteristic to write to and an answer characteristic
     * that notifies (with its client configuration descriptor).
     */
    public BluetoothGattService newGattService() {
        BluetoothGattService service = new BluetoothGattService(serviceUuid().getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(commandUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic answer = new BluetoothGattCharacteristic(answerUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        answer.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(answer);
        return service;
    }

    /**
     * A phone connects: returns the callback that the radio reports this connection's events to.
     * The lock takes each event, and the phone's callback gets it later on the main looper; the
     * connection itself is reported first.
     */
    public BluetoothGattCallback attach(final BluetoothGatt gatt, final BluetoothGattCallback phone) {
        authenticated = false;
        notificationsOn = false;
        radio.post(() -> phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                radio.post(() -> phone.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                radio.post(() -> phone.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notificationsOn = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                radio.post(() -> phone.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] answer = commandUuid().equals(characteristic.getUuid()) ? answer(characteristic.getValue()) : null;
                radio.post(() -> phone.onCharacteristicWrite(g, characteristic, status));
                if (answer != null && answering && notificationsOn) {
                    radio.post(() -> {
                        BluetoothGattCharacteristic answerCharacteristic = g.getService(serviceUuid().getUuid()).getCharacteristic(answerUuid());
                        answerCharacteristic.setValue(answer);
                        phone.onCharacteristicChanged(g, answerCharacteristic);
                    });
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                radio.post(() -> phone.onMtuChanged(g, mtu, status));
            }
        };
    }

    /**
     * Carries out a command and returns the answer, or null for a command the lock doesn't know.
     */
    private byte[] answer(byte[] command) {
        if (command == null || command.length == 0) {
            return null;
        }
        int id = command[0] & 0xFF;
        if (kind == Kind.PS_LOCK) {
            if (id != PsLockModule.BLE_COMMAND_LOCK_UNLOCK || command.length < 2) {
                return null;
            }
            if (!key.equals(new String(command, 2, command.length - 2, StandardCharsets.UTF_8))) {
                return psLockState(id, PsLockData.STATUS_WRONG_KEY);
            }
            unlocked = command[1] == 0;
            return psLockState(id, PsLockData.STATUS_OK);
        }
        String given = new String(command, 1, command.length - 1, StandardCharsets.UTF_8);
        switch (id) {
            case OmniModule.BLE_COMMAND_AUTHENTICATE:
                authenticated = key.equals(given);
                return omniState(id, authenticated ? OmniData.STATUS_OK : OmniData.STATUS_WRONG_KEY);
            case OmniModule.BLE_COMMAND_UNLOCK:
                if (!authenticated) {
                    return omniState(id, OmniData.STATUS_NOT_AUTHENTICATED);
                }
                unlocked = true;
                return omniState(id, OmniData.STATUS_OK);
            case OmniModule.BLE_COMMAND_SET_KEY:
                if (!authenticated) {
                    return omniState(id, OmniData.STATUS_NOT_AUTHENTICATED);
                }
                key = given;
                return omniState(id, OmniData.STATUS_OK);
            default:
                return null;
        }
    }

    private byte[] psLockState(int id, int status) {
        return new byte[]{(byte) id, (byte) status, (byte) (unlocked ? 1 : 0), BATTERY_PERCENT,
                (byte) (UNLOCK_DURATION_S >> 8), (byte) UNLOCK_DURATION_S, 0 /* door closed */};
    }

    private byte[] omniState(int id, int status) {
        return new byte[]{(byte) id, (byte) status, (byte) (authenticated ? 1 : 0), (byte) (unlocked ? 1 : 0), BATTERY_PERCENT,
                (byte) (BATTERY_MILLIVOLT >> 8), (byte) BATTERY_MILLIVOLT, OMNI_DEVICE_TYPE_CABLE_LOCK, 0 /* no error */,
                (byte) OmniData.FLAG_ANTI_THEFT_MODE_AUTO, 2 /* revision */, 1, 4 /* version 1.4 */};
    }
}
