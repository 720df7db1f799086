package com.renrivo.labs.deviceControlLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Looper;

import com.google.gson.Gson;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.lockstandin.BleLockStandIn;
import com.renrivo.labs.omnilibrary.OmniModule;
import com.renrivo.labs.omnilibrary.OmniState.OmniData;
import com.renrivo.labs.pslocklibrary.PsLockModule;
import com.renrivo.labs.pslocklibrary.PsLockState.PsLockData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lock commands through DeviceControlApp.executeCommand, against the lock stand-in on Robolectric's
 * Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlAppTest {

    private static final String LOCK_MAC = "AA:BB:CC:DD:EE:01";

    private Application context;
    private BluetoothAdapter adapter;
    private DeviceControlApp deviceControlApp;
    private final List<DeviceProgress> connectionStates = new CopyOnWriteArrayList<>();
    /**
     * The device's data as each data change reported it (a disconnect replaces the data object).
     */
    private final List<DeviceData> changedData = new CopyOnWriteArrayList<>();

    /**
     * What one command reported to its callback.
     */
    private static class Run {
        final List<DeviceProgress> progress = new CopyOnWriteArrayList<>();

        boolean isFinished() {
            for (DeviceProgress p : progress) {
                if (p.getProgressType() == ProgressType.ON_COMMAND_FINISHED || p.getProgressType() == ProgressType.ON_COMMAND_ERROR) {
                    return true;
                }
            }
            return false;
        }

        DeviceProgress last() {
            return progress.get(progress.size() - 1);
        }

        List<ProgressType> types() {
            List<ProgressType> types = new ArrayList<>();
            for (DeviceProgress p : progress) {
                types.add(p.getProgressType());
            }
            return types;
        }
    }

    @Before
    public void setUp() throws Exception {
        // DeviceControlApp is a process-wide singleton: every test starts a new one
        Field instance = DeviceControlApp.class.getDeclaredField("deviceControlApp");
        instance.setAccessible(true);
        instance.set(null, null);

        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        deviceControlApp = DeviceControlApp.getInstance(context, new DeviceConnectionReceiver() {
            @Override
            public void onConnectionStateChanged(DeviceProgress progress) {
                connectionStates.add(progress);
            }

            @Override
            public void onDataChanged(DeviceProgress progress) {
                changedData.add(progress.getDevice().getData());
            }
        });
    }

    /**
     * Puts the lock on the air: its advertisements reach the running scans, and a GATT connection
     * to it gets its service and its answers.
     */
    private void switchOn(final BleLockStandIn lock) {
        lock.startAdvertising(() -> ((ShadowBluetoothLeScanner) Shadow.extract(adapter.getBluetoothLeScanner())).getScanCallbacks());
        ShadowBluetoothDevice device = Shadow.extract(lock.getDevice());
        device.setName(lock.getName());
        device.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            BluetoothGattService service = lock.newGattService();
            shadowGatt.addDiscoverableService(service);
            shadowGatt.setGattCallback(lock.attach(gatt, shadowGatt.getGattCallback()));
        });
    }

    /**
     * The settings that the app's lock calls use.
     */
    private static DeviceCommandSettings settings() {
        return new DeviceCommandSettings(15_000, 10_000, 10_000, 15_000, 5, BleScanMode.LOW_LATENCY, BleMatchMode.AGGRESSIVE, 5, false);
    }

    private static DeviceCommand command(ModuleType moduleType, DeviceAction... actions) {
        return new DeviceCommand(moduleType, new DeviceBooking("1", LOCK_MAC, null, "token", 1L, 2L), settings(), actions);
    }

    /**
     * Runs the command: lets its worker thread start it, then lets virtual time pass (50 ms steps)
     * until it has finished or maxMs have passed.
     */
    private Run execute(DeviceCommand command, long maxMs) throws InterruptedException {
        Run run = new Run();
        deviceControlApp.executeCommand(command, run.progress::add);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !run.isFinished() && !run.types().contains(ProgressType.ON_SCAN_STARTED); i++) {
            main.idle();
            Thread.sleep(10);
        }
        for (long ms = 0; ms < maxMs && !run.isFinished(); ms += 50) {
            main.idleFor(Duration.ofMillis(50));
            Thread.sleep(1);
        }
        return run;
    }

    @Test
    public void psLockUnlockRunsToCommandFinishedWithTheLockStateReadBack() throws Exception {
        deviceControlApp.addModule(new PsLockModule(deviceControlApp, null, null));
        BleLockStandIn lock = new BleLockStandIn(BleLockStandIn.Kind.PS_LOCK, LOCK_MAC, "PSL-0001", "secret");
        switchOn(lock);

        Run run = execute(command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret")), 5_000);

        assertEquals(run.types().toString(), ProgressType.ON_COMMAND_FINISHED, run.last().getProgressType());
        assertTrue(run.types().containsAll(List.of(ProgressType.ON_COMMAND_ENQUEUED, ProgressType.ON_SCAN_STARTED,
                ProgressType.ON_DEVICE_FOUND, ProgressType.ON_CONNECTING, ProgressType.ON_CONNECTED,
                ProgressType.ON_CONNECTION_READY, ProgressType.ON_ACTION_FINISHED)));
        assertTrue(lock.isUnlocked());
        PsLockData state = (PsLockData) run.last().getDevice().getData();
        assertEquals(Boolean.TRUE, state.isUnlocked());
        assertEquals(Byte.valueOf((byte) 87), state.getBatVal());
        assertEquals(Integer.valueOf(5), state.getUnlockDuration());
        assertEquals(Boolean.FALSE, state.isDoorOpened());
        assertEquals(LOCK_MAC, run.last().getDevice().getMac());
        // the receiver heard the connection come up and the lock's new state
        assertEquals(ProgressType.ON_CONNECTION_READY, connectionStates.get(connectionStates.size() - 1).getProgressType());
        assertEquals(1, changedData.size());

        // a wrong key (on the same connection): the lock refuses to lock
        run = execute(command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 1, "wrong")), 5_000);
        assertEquals(ProgressType.ON_COMMAND_ERROR, run.last().getProgressType());
        assertEquals(ProgressErrorType.INVALID_UNLOCK_KEY, run.last().getDeviceException().getExceptionType());
        assertTrue(lock.isUnlocked());

        // a write that cannot start ends its command at once, and its response timeout doesn't end the next command
        List<BluetoothGatt> gatts = ((ShadowBluetoothDevice) Shadow.extract(lock.getDevice())).getBluetoothGatts();
        ((ShadowBluetoothGatt) Shadow.extract(gatts.get(gatts.size() - 1))).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        DeviceCommand unwritable = command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret"));
        unwritable.getSettings().setActionTimeoutMs(5_000);
        run = execute(unwritable, 1_000);
        assertEquals(ProgressErrorType.BLE_SEND_DATA_ERROR, run.last().getDeviceException().getExceptionType());
        run = execute(new DeviceCommand(ModuleType.PsLock, new DeviceBooking("1", "AA:BB:CC:DD:EE:09", null, "token", 1L, 2L), settings(),
                new DeviceAction[]{new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret")}), 15_000);
        assertEquals(ProgressErrorType.DEVICE_NOT_FOUND, run.last().getDeviceException().getExceptionType());
    }

    @Test
    public void omniCommandAuthenticatesUnlocksSetsTheNewKeyAndDisconnects() throws Exception {
        deviceControlApp.addModule(new OmniModule(deviceControlApp, null, null));
        BleLockStandIn lock = new BleLockStandIn(BleLockStandIn.Kind.OMNI, LOCK_MAC, "OMNI-01", "old");
        switchOn(lock);

        // the actions that the app's lock call sends to an Omni lock
        Run run = execute(command(ModuleType.Omni, new DeviceAction(OmniModule.ACTION_AUTHENTICATE, "old"),
                new DeviceAction(OmniModule.ACTION_UNLOCK, 0), new DeviceAction(OmniModule.ACTION_SET_KEY, "new"),
                new DeviceAction(2, 1)), 5_000);

        assertEquals(run.types().toString(), ProgressType.ON_COMMAND_FINISHED, run.last().getProgressType());
        assertTrue(lock.isUnlocked());
        assertEquals("new", lock.getKey());
        assertEquals(ProgressType.ON_DISCONNECTED, connectionStates.get(connectionStates.size() - 1).getProgressType());
        assertEquals(3, changedData.size());
        OmniData state = (OmniData) changedData.get(2);
        assertEquals(Boolean.TRUE, state.isAuthOk());
        assertEquals(Boolean.TRUE, state.isUnlocked());
        assertEquals(Integer.valueOf(4000), state.getBatVoltage());
        assertEquals("1.4", state.getVersion());
        assertEquals(Boolean.TRUE, state.getAntiTheftModeAuto());
        // the disconnect leaves the device without data of the old connection
        assertEquals(null, ((OmniData) run.last().getDevice().getData()).isUnlocked());
    }

    @Test
    public void afterAMultiSearchALockThatIsNotOnTheAirIsNotTakenForTheOneConnectedBefore() throws Exception {
        deviceControlApp.addModule(new PsLockModule(deviceControlApp, null, null));
        BleLockStandIn nearLock = new BleLockStandIn(BleLockStandIn.Kind.PS_LOCK, "AA:BB:CC:DD:EE:02", "PSL-0002", "secret");
        switchOn(nearLock);
        // the near lock is locked and stays connected
        execute(new DeviceCommand(ModuleType.PsLock, new DeviceBooking("1", "AA:BB:CC:DD:EE:02", null, "token", 1L, 2L), settings(),
                new DeviceAction[]{new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 1, "secret")}), 5_000);
        Run search = execute(new DeviceCommand(ModuleType.PsLock, new DeviceBooking("1", null, null, "token", 1L, 2L), settings(),
                new DeviceAction[]{new DeviceAction(0, (String) null)}), 15_000);
        assertEquals(1, search.last().getScanResult().size());

        // a command for the lock LOCK_MAC, which is not on the air
        Run run = execute(command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret")), 15_000);
        assertEquals(ProgressErrorType.DEVICE_NOT_FOUND, run.last().getDeviceException().getExceptionType());
        assertFalse(nearLock.isUnlocked());
    }

    @Test
    public void commandsEndInTheErrorThatTheLibraryNames() throws Exception {
        deviceControlApp.addModule(new PsLockModule(deviceControlApp, null, null));

        // no module for the command's type: the command is dropped, no progress at all
        Run noModule = new Run();
        deviceControlApp.executeCommand(command(ModuleType.Omni, new DeviceAction(OmniModule.ACTION_UNLOCK, 0)), noModule.progress::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(noModule.progress.isEmpty());

        // the lock is not on the air: the scan times out
        Run notFound = execute(command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret")), 15_000);
        assertEquals(ProgressErrorType.DEVICE_NOT_FOUND, notFound.last().getDeviceException().getExceptionType());

        // Bluetooth is off
        shadowOf(adapter).setEnabled(false);
        Run bluetoothOff = execute(command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret")), 1_000);
        assertEquals(ProgressErrorType.BLUETOOTH_OFF, bluetoothOff.last().getDeviceException().getExceptionType());
        shadowOf(adapter).setEnabled(true);

        // a lock that never answers: the command queue's execution timeout ends the command
        DeviceAppSettings appSettings = new Gson().fromJson("{fallbackCommandExecutionTimeoutMs:3000}", DeviceAppSettings.class);
        deviceControlApp.getModule(ModuleType.PsLock).setDeviceAppSettings(appSettings);
        BleLockStandIn silentLock = new BleLockStandIn(BleLockStandIn.Kind.PS_LOCK, LOCK_MAC, "PSL-0001", "secret");
        silentLock.setAnswering(false);
        switchOn(silentLock);
        Run timeout = execute(command(ModuleType.PsLock, new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, 0, "secret")), 10_000);
        assertEquals(timeout.types().toString(), ProgressErrorType.COMMAND_EXECUTION_TIMEOUT, timeout.last().getDeviceException().getExceptionType());
    }
}
