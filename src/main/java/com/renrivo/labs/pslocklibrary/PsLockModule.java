package com.renrivo.labs.pslocklibrary;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.renrivo.labs.deviceControlLibrary.Device;
import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;
import com.renrivo.labs.deviceControlLibrary.ModuleType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.pslocklibrary.PsLockState.PsLockData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Module of the PsLock. The lock advertises SERVICE_UUID; commands are written to the command
 * characteristic and the lock answers each with its state (PsLockData) by a notification on the
 * answer characteristic. Action 300 locks (value 1) or unlocks (value 0) with the unlock key given
 * as the action's string value.
 */
public class PsLockModule extends DeviceControlModule {

    private static final String TAG = BaseUtil.createTag(PsLockModule.class);

    public static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("5a1f0001-7c3b-4e2a-9d61-2f8b0c4e9a17");
    public static final ParcelUuid COMMAND_CHARACTERISTIC_UUID = ParcelUuid.fromString("5a1f0002-7c3b-4e2a-9d61-2f8b0c4e9a17");
    public static final ParcelUuid ANSWER_CHARACTERISTIC_UUID = ParcelUuid.fromString("5a1f0003-7c3b-4e2a-9d61-2f8b0c4e9a17");

    public static final int ACTION_LOCK_UNLOCK = 300;
    /**
     * [1, 0 unlock | 1 lock, unlock key (UTF-8)].
     */
    public static final int BLE_COMMAND_LOCK_UNLOCK = 1;

    /**
     * The library's own action types (search, connect, disconnect, keys, connection state, finish
     * multi search).
     */
    private static final List<Integer> LIBRARY_ACTIONS = Arrays.asList(0, 1, 2, 4, 5, 6, 7);

    /**
     * Posts run on the main thread, whichever thread reported the progress.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PsLockModule(DeviceControlApp deviceControlApp, DeviceAppSettings deviceAppSettings, DeviceCommandSettings defaultCommandSettings) {
        super(ModuleType.PsLock, deviceControlApp, deviceAppSettings, defaultCommandSettings);
    }

    /**
     * The lock needs no handshake: once its answers are notified (ON_CONNECTED) it takes commands.
     * The ready state is posted, so that ON_CONNECTED is reported before it.
     */
    @Override
    public void onProgressChanged(ProgressType progressType, DeviceException deviceException) {
        // Other progress types, and the exception, are not used here.
        if (progressType != ProgressType.ON_CONNECTED) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs: if the link changed state meanwhile, no ready
                // state is reported.
                if (currentCmdBundle.getDevice().getConnectionState() == DeviceConnectionState.CONNECTED) {
                    onBleConnectionUpdate(ProgressType.ON_CONNECTION_READY, currentCmdBundle.getBleDevice());
                }
            }
        });
    }

    @Override
    public void startBleScan(DeviceCommand cmd) {
        // Only locks advertising SERVICE_UUID are scanned for; the answer characteristic is named
        // because every answer comes as its notification.
        bleHandler.startScan(cmd.getSettings(), SERVICE_UUID, true, Collections.singletonList(ANSWER_CHARACTERISTIC_UUID));
    }

    @Override
    public boolean isSupportedActionType(Integer actionType) {
        // Create key (3) is not in the list, so this module refuses it.
        return LIBRARY_ACTIONS.contains(actionType) || actionType == ACTION_LOCK_UNLOCK;
    }

    @Override
    public boolean verifyDeviceFound(BleDevice bleDevice) {
        return bleDevice.hasServiceUuid(SERVICE_UUID);
    }

    @Override
    public void onAddedScanResult(Device scannedDevice) {
        LogUtil.d(TAG, "lock found: " + scannedDevice.getMac());
    }

    /**
     * Locking and unlocking have the booking checked when the app settings name a backend.
     */
    @Override
    public List<Integer> getDefaultOnlineAuthorizationActions() {
        // A new, changeable list each call, so a caller's changes stay its own.
        return new ArrayList<>(Collections.singletonList(ACTION_LOCK_UNLOCK));
    }

    @Override
    public void executeCurrentAction(final DeviceAction currentAction) throws DeviceException {
        // Command 1 is the only one this lock takes.
        if (currentAction.getCurrentBleCommandId(this) != BLE_COMMAND_LOCK_UNLOCK) {
            throw new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "actionType " + currentAction.getType());
        }
        String key = currentAction.getStringValue();
        // The key is required for locking as well as unlocking.
        if (key == null || key.isEmpty()) {
            throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no unlock key");
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // E.g. locking with key "ab" gives [1, 1, 0x61, 0x62]: id, mode, then the key's UTF-8
        // bytes.
        byte[] command = new byte[2 + keyBytes.length];
        command[0] = BLE_COMMAND_LOCK_UNLOCK;
        // Only value 1 locks; 0 and every other value send 0, unlock.
        command[1] = (byte) (currentAction.getValue() == 1 ? 1 : 0);
        System.arraycopy(keyBytes, 0, command, 2, keyBytes.length);

        // Flags of an earlier run are cleared, so they cannot end this run early.
        currentAction.resetFinished();
        // Marked before the write, as the answer may beat the write confirmation and answers to
        // unexecuted actions are dropped.
        currentAction.setIsExecuted();
        int timeoutMs = currentCmdBundle.getCommand().getSettings().getActionTimeoutMs();
        // The response timeout starts before the write and has the write's length.
        currentCmdBundle.activateResponseHandler(timeoutMs);
        // 1 is WRITE in BleUtil's numbering.
        bleHandler.executeAction(1, currentCmdBundle.getBleDevice(), COMMAND_CHARACTERISTIC_UUID, command, timeoutMs,
                (bleActionType, gatt, characteristic, status) -> {
                    // The confirmed write is one half of the action; the answer is the other.
                    currentCmdBundle.progressCallback(ProgressType.ON_ACTION_SENT, null);
                    currentAction.setActionExecuteCallbackReceived(true);
                    switchToNextActionIfFinished(currentAction);
                });
    }

    /**
     * The lock's answer to the command sent: updates the device's data, reports it, and ends the
     * action.
     */
    @Override
    public void onCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!ANSWER_CHARACTERISTIC_UUID.getUuid().equals(characteristic.getUuid())) {
            return;
        }
        DeviceAction action = currentCmdBundle.getCommand().getCurrentAction();
        // An answer with no executed action only gets logged; it changes no data.
        if (action == null || !action.isExecuted()) {
            LogUtil.w(TAG, "answer received, but no command sent: " + BaseUtil.getPrettyString(value));
            return;
        }
        try {
            // The sent command's id goes with the answer, so the parser can match the two.
            currentCmdBundle.getDevice().getData().update(new BleReadCommand(action.getCurrentBleCommandId(this), value));
            onDataChanged(currentCmdBundle.getCurrentProgress(ProgressType.ON_DATA_CHANGED, null));
            // Set only after a good parse; otherwise the command ends with the parse error.
            action.setActionResponseReceived(true, false);
            switchToNextActionIfFinished(action);
        } catch (DeviceException e) {
            currentCmdBundle.finishProgress(e);
        }
    }

    /**
     * An action ends once both the write is confirmed and the answer is in, whichever comes last.
     */
    private void switchToNextActionIfFinished(DeviceAction action) {
        // Both the write callback and the answer come here; only the later one moves on.
        if (!action.isCompletelyFinished()) {
            return;
        }
        try {
            currentCmdBundle.switchToNextAction();
        } catch (DeviceException e) {
            currentCmdBundle.finishProgress(e);
        }
    }

    @Override
    public DeviceData getEmptyDeviceData() {
        return new PsLockData();
    }

    @Override
    public void onExecuteNextCommand(DeviceCommandBundle nextCmdBundle, boolean deviceHasChanged) {
        LogUtil.d(TAG, "next command, device changed: " + deviceHasChanged);
        // A multi search names no lock, so the library takes the lock connected before as unchanged;
        // that connection is closed, so that no later command runs on it in place of its own lock.
        if (nextCmdBundle.getCommand().isMultipleDeviceSearch() && currentCmdBundle.getBleDevice() != null) {
            bleHandler.disconnect(null);
        }
    }

    @Override
    protected void onCommandFinished(DeviceCommand command, DeviceProgress progress, DeviceException exception) {
        LogUtil.d(TAG, "command finished" + (exception != null ? ": " + exception.getLogString() : ""));
    }

    @Override
    public List<Integer> getNecessaryBleCommandIds(DeviceAction action) {
        List<Integer> ids = new ArrayList<>();
        // The null check avoids unboxing null; the comparison is then by value.
        if (action.getType() != null && action.getType() == ACTION_LOCK_UNLOCK) {
            ids.add(BLE_COMMAND_LOCK_UNLOCK);
        }
        return ids;
    }
}
