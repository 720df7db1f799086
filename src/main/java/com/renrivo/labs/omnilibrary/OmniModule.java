package com.renrivo.labs.omnilibrary;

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
import com.renrivo.labs.omnilibrary.OmniState.OmniData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Module of the Omni locks (cabinet, bicycle cable and frame locks). The lock advertises
 * SERVICE_UUID; commands are written to the command characteristic and the lock answers each with
 * its state (OmniData) by a notification on the answer characteristic. Per connection the lock
 * must first be authenticated with its key (action 301) before it unlocks (300) or takes a new key
 * (302); keys are the actions' string values.
 */
public class OmniModule extends DeviceControlModule {

    private static final String TAG = BaseUtil.createTag(OmniModule.class);

    public static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("3c9e0001-41d2-4b8f-a6e3-8d27f51b0c64");
    public static final ParcelUuid COMMAND_CHARACTERISTIC_UUID = ParcelUuid.fromString("3c9e0002-41d2-4b8f-a6e3-8d27f51b0c64");
    public static final ParcelUuid ANSWER_CHARACTERISTIC_UUID = ParcelUuid.fromString("3c9e0003-41d2-4b8f-a6e3-8d27f51b0c64");

    public static final int ACTION_UNLOCK = 300;
    public static final int ACTION_AUTHENTICATE = 301;
    public static final int ACTION_SET_KEY = 302;

    /**
     * [0x11, key (UTF-8)].
     */
    public static final int BLE_COMMAND_AUTHENTICATE = 0x11;
    /**
     * [0x12].
     */
    public static final int BLE_COMMAND_UNLOCK = 0x12;
    /**
     * [0x13, new key (UTF-8)].
     */
    public static final int BLE_COMMAND_SET_KEY = 0x13;

    /**
     * The library's own action types (search, connect, disconnect, keys, connection state, finish
     * multi search).
     */
    private static final List<Integer> LIBRARY_ACTIONS = Arrays.asList(0, 1, 2, 4, 5, 6, 7);

    /**
     * Posts run on the main thread, whichever thread reported the progress.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OmniModule(DeviceControlApp deviceControlApp, DeviceAppSettings deviceAppSettings, DeviceCommandSettings defaultCommandSettings) {
        super(ModuleType.Omni, deviceControlApp, deviceAppSettings, defaultCommandSettings);
    }

    /**
     * Once the lock's answers are notified (ON_CONNECTED) it takes commands; the authentication is
     * an action of its own. The ready state is posted, so that ON_CONNECTED is reported before it.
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
        return LIBRARY_ACTIONS.contains(actionType)
                || actionType == ACTION_UNLOCK || actionType == ACTION_AUTHENTICATE || actionType == ACTION_SET_KEY;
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
     * Unlocking and setting a new key have the booking checked when the app settings name a
     * backend.
     */
    @Override
    public List<Integer> getDefaultOnlineAuthorizationActions() {
        // A new list each call, so a caller may change it without touching the module.
        return new ArrayList<>(Arrays.asList(ACTION_UNLOCK, ACTION_SET_KEY));
    }

    @Override
    public void executeCurrentAction(final DeviceAction currentAction) throws DeviceException {
        int bleCommandId = currentAction.getCurrentBleCommandId(this);
        byte[] command;
        // Unlock is the id byte alone; it sends no key.
        if (bleCommandId == BLE_COMMAND_UNLOCK) {
            command = new byte[]{BLE_COMMAND_UNLOCK};
        } else if (bleCommandId == BLE_COMMAND_AUTHENTICATE || bleCommandId == BLE_COMMAND_SET_KEY) {
            String key = currentAction.getStringValue();
            // An empty key is refused as well, since the command would hold only its id byte.
            if (key == null || key.isEmpty()) {
                throw new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no key for actionType " + currentAction.getType());
            }
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            // E.g. set key "ab" gives [0x13, 0x61, 0x62]: one id byte, then the key's UTF-8 bytes.
            command = new byte[1 + keyBytes.length];
            command[0] = (byte) bleCommandId;
            System.arraycopy(keyBytes, 0, command, 1, keyBytes.length);
        } else {
            throw new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "actionType " + currentAction.getType());
        }

        // Flags of an earlier run are cleared first, so they cannot end this run early.
        currentAction.resetFinished();
        // Marked before the write: the answer may come before the write is confirmed, and answers
        // to actions not executed are dropped.
        currentAction.setIsExecuted();
        int timeoutMs = currentCmdBundle.getCommand().getSettings().getActionTimeoutMs();
        // The response timeout starts before the write, with the same length as the write's own
        // timeout.
        currentCmdBundle.activateResponseHandler(timeoutMs);
        // Action type 1 is WRITE in BleUtil's numbering.
        bleHandler.executeAction(1, currentCmdBundle.getBleDevice(), COMMAND_CHARACTERISTIC_UUID, command, timeoutMs,
                (bleActionType, gatt, characteristic, status) -> {
                    // The write confirmation is half the action; the lock's answer is the other.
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
        // An answer with no executed action is logged and dropped, so it changes no data.
        if (action == null || !action.isExecuted()) {
            LogUtil.w(TAG, "answer received, but no command sent: " + BaseUtil.getPrettyString(value));
            return;
        }
        try {
            // The id of the command sent is passed, so OmniData can refuse an answer to another
            // command.
            currentCmdBundle.getDevice().getData().update(new BleReadCommand(action.getCurrentBleCommandId(this), value));
            onDataChanged(currentCmdBundle.getCurrentProgress(ProgressType.ON_DATA_CHANGED, null));
            // Marked only once the answer parsed; a refused key or bad answer ends the command
            // with that error instead.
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
        // Called from both the write and the answer callback; only the second of them moves on.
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
        return new OmniData();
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
        Integer type = action.getType();
        // A null type needs no BLE command, so the list stays empty.
        if (type == null) {
            return ids;
        }
        // type is unboxed here, so each comparison is by value, not by Integer identity.
        if (type == ACTION_AUTHENTICATE) {
            ids.add(BLE_COMMAND_AUTHENTICATE);
        } else if (type == ACTION_UNLOCK) {
            ids.add(BLE_COMMAND_UNLOCK);
        } else if (type == ACTION_SET_KEY) {
            ids.add(BLE_COMMAND_SET_KEY);
        }
        return ids;
    }
}
