/*
 * Holds the live state of one device command while it runs: the command, its callback, its key,
 * the connected BLE device, the device record and the scan results. Progress from the BLE layer
 * enters through onProgressChanged, which records found devices, starts a connection or runs the
 * current action, and advances the command through switchToNextAction. executeCurrentAction
 * chooses, by action type and connection state, whether to scan, disconnect, skip the action,
 * fail, or hand the action to the module. Every progress passes through progressCallback, which
 * updates the connection state, notifies the module, and on finish or error marks the command
 * finished so that later progress stops before the user callback. A main-looper Handler serves as
 * a response timeout that ends the command with an error unless it is cleared first.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import android.os.Handler;
import android.os.Looper;

import com.renrivo.labs.deviceControlLibrary.Authentication.BackendAuthentication;
import com.renrivo.labs.deviceControlLibrary.Authentication.DeviceKey;
import com.renrivo.labs.deviceControlLibrary.BleHandler;
import com.renrivo.labs.deviceControlLibrary.Device;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceCommandCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DisconnectCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.Log;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all data of a device command
 */
public class DeviceCommandBundle {
    private static final String TAG = BaseUtil.createTag(DeviceCommandBundle.class);

    /**
     * Not final: setCommandFinishedCallback can replace it, and it may be null, which
     * progressCallback checks before calling it.
     */
    private CommandFinishedCallback cmdFinishedCallback;
    private final DeviceControlModule deviceControlModule;
    private final BleHandler bleHandler;
    // command and callback
    private DeviceCommand command;
    /**
     * Starts as a no-op, so progressCallback never needs a null check before a real command is
     * set.
     */
    private DeviceCommandCallback callback;
    // key
    private DeviceKey currentKey;
    // bleDevice
    private BleDevice connectedBleDevice;
    /**
     * Lock only for connectedBleDevice; the other fields are read and written without it.
     */
    private final Object connectedDeviceSync = new Object();
    // data
    private final Device currentDevice;
    /**
     * Devices found during the current command, with no two entries sharing a MAC.
     * setCommandBundle clears it, and every DeviceProgress receives this same live list.
     */
    private final List<Device> currentScanResult;
    // response handler
    private final Handler responseHandler;
    /**
     * Guards responseHandlerActivated together with posting and removing the timeout runnable.
     */
    private final Object syncResponseHandler;
    /**
     * Set by activateResponseHandler. Cleared by clearResponseTimeout, which finishProgress and
     * switchToNextAction call first.
     */
    private boolean responseHandlerActivated;
    // auth action
    private final DeviceAction defaultAuthAction;


    // ----------------------- Constructor -----------------------------------------------------------------------

    private DeviceCommandBundle(DeviceControlModule deviceControlModule, BleHandler bleHandler, CommandFinishedCallback cmdFinishedCallback) {
        this.deviceControlModule = deviceControlModule;
        this.bleHandler = bleHandler;
        this.cmdFinishedCallback = cmdFinishedCallback;

        syncResponseHandler = new Object();
        responseHandlerActivated = false;
        currentScanResult = new ArrayList<>();

        final DeviceBooking booking = new DeviceBooking();
        // A placeholder command that is marked finished right away, so progress arriving before
        // setCommandBundle only reaches the module and switchToNextAction does nothing.
        command = new DeviceCommand(deviceControlModule.getModuleType(), booking, null);
        command.setFinished();
        callback = new DeviceCommandCallback() {
            @Override
            public void onProgressChanged(DeviceProgress progress) {

            }
        };
        connectedBleDevice = null;
        currentKey = null;
        currentDevice = new Device(deviceControlModule);

        // Bound to the main looper, so a timeout runnable runs on the main thread whichever thread
        // armed it.
        responseHandler = new Handler(Looper.getMainLooper());
        defaultAuthAction = new DeviceAction();
    }

    /**
     * The only way to construct a bundle; the result holds the finished placeholder command and
     * the no-op callback.
     */
    public static DeviceCommandBundle getEmpty(DeviceControlModule deviceControlModule, BleHandler bleHandler, CommandFinishedCallback cmdFinishedCallback) {
        return new DeviceCommandBundle(deviceControlModule, bleHandler, cmdFinishedCallback);
    }


    // ----------------------- Setter/Getter -----------------------------------------------------------------------

    public BleDevice getBleDevice() {
        synchronized (connectedDeviceSync) {
            return connectedBleDevice;
        }
    }

    /**
     * Only non-null fields are copied into currentDevice, so values already set, such as the MAC
     * from the booking, survive a device that lacks them. Passing null drops only the reference
     * and leaves currentDevice unchanged.
     */
    public void setHwBleDevice(BleDevice device) {
        synchronized (connectedDeviceSync) {
            this.connectedBleDevice = device;
            if (device != null) {
                if (connectedBleDevice.getAddress() != null) {
                    currentDevice.setMac(connectedBleDevice.getAddress());
                }
                if (connectedBleDevice.getName() != null) {
                    currentDevice.setName(connectedBleDevice.getName());
                }
                if (connectedBleDevice.getScanRecord() != null) {
                    currentDevice.setScanRecord(connectedBleDevice.getScanRecord());
                }
                if (connectedBleDevice.getRssi() != null) {
                    currentDevice.setRssi(connectedBleDevice.getRssi());
                }
            }
        }
    }

    public DeviceCommand getCommand() {
        return command;
    }

    public DeviceCommandCallback getCallback() {
        return callback;
    }

    /**
     * Replaces command, key and callback without checking whether the previous command finished.
     * Connection state and the connected BLE device are kept, so an existing connection carries
     * over to the new command, while MAC and name are reset from the new booking.
     */
    public void setCommandBundle(DeviceCommand command, DeviceKey key, DeviceCommandCallback callback) {
        this.command = command;
        this.currentKey = key;
        this.callback = callback;

        currentDevice.setMac(command.getBooking().getDeviceId());
        currentDevice.setName(command.getBooking().getDeviceName());
        this.currentScanResult.clear();
    }

    public void removeConnectedDevice() {
        setHwBleDevice(null);
    }

    public Device getDevice() {
        return this.currentDevice;
    }

    public List<Device> getCurrentScanResult() {
        return currentScanResult;
    }

    /**
     * Deduplicates by MAC. When either MAC is null no match is possible, so such devices are
     * always added. Example: the list holds a device with MAC X and another device with X arrives;
     * a warning is logged, false is returned and the module is not notified. device must be
     * non-null.
     */
    public boolean addToScanResult(BleDevice device, DeviceConnectionState connectionState) {
        for (int i = 0; i < currentScanResult.size(); i++) {
            Device result = currentScanResult.get(i);
            if (result != null && result.getMac() != null && device.getAddress() != null && result.getMac().equals(device.getAddress())) {
                Log.w(TAG, "addToScanResult, device already exists, mac: " + result.getMac());
                return false;
            }
        }
        Device result = new Device(deviceControlModule, device, connectionState);
        // Each DeviceData subclass parses the scan record in its own way; the base implementation
        // does nothing.
        result.getData().updateByScanRecord(device.getScanRecord(), device.getAddress());
        currentScanResult.add(result);

        // The module hears only about entries that are actually new.
        deviceControlModule.onAddedScanResult(result);
        return true;
    }



    // ----------------------- Progress -----------------------------------------------------------------------

    public void finishProgress() {
        finishProgress(null);
    }

    public void finishProgress(final DeviceException pError) {
        // Cleared first, so a pending timeout cannot report a second error after this finish.
        clearResponseTimeout();

        // check error
        if (pError != null) {
            // A failure to stop scanning is logged and swallowed, so the error is still reported.
            try {
                // stop scan
                bleHandler.stopScan();
            } catch (Exception ex) {
                Log.e(TAG, ex, "finish progress, error in stop scan");
            }

            // disconnect device (if connected/connecting)
            if (currentDevice.getConnectionState() == DeviceConnectionState.CONNECTING ||
                    currentDevice.getConnectionState() == DeviceConnectionState.CONNECTED) {
                // While connecting or connected, the error progress is sent only from the
                // disconnect callback, so the command stays unfinished until the disconnect
                // completes. A successful finish leaves the connection open.
                bleHandler.disconnect(new DisconnectCallback() {
                    @Override
                    public void onDisconnected() {
                        progressCallback(ProgressType.ON_COMMAND_ERROR, pError);
                    }
                });
            } else {
                progressCallback(ProgressType.ON_COMMAND_ERROR, pError);
            }

        } else {
            progressCallback(ProgressType.ON_COMMAND_FINISHED, null);
        }
    }

    /**
     * Connection-type progress updates the device state first. The module's onProgressChanged is
     * called for every progress, even for a command that has already finished.
     */
    public void progressCallback(ProgressType progressType, DeviceException pError) {
        switch (progressType) {
            case ON_CONNECTING:
                setConnectionState(DeviceConnectionState.CONNECTING);
                break;
            case ON_CONNECTED:
                setConnectionState(DeviceConnectionState.CONNECTED);
                break;
            case ON_CONNECTION_READY:
                setConnectionState(DeviceConnectionState.CONNECTION_READY);
                break;
            case ON_DISCONNECTING:
                setConnectionState(DeviceConnectionState.DISCONNECTING);
                break;
            case ON_DISCONNECTED:
                // Data is reset before the state change is announced and the BLE device reference
                // is dropped.
                currentDevice.resetData();
                setConnectionState(DeviceConnectionState.DISCONNECTED);
                removeConnectedDevice();
                break;
        }

        deviceControlModule.onProgressChanged(progressType, pError);

        // Once finished, later progress (for example a disconnect after an error) is only logged.
        // This keeps the user callback quiet and stops cmdFinishedCallback from firing twice for
        // the same command.
        if (command.isFinished()) {
            LogUtil.d(TAG, "command already finished", LogUtil.createLogData("progressType: " + progressType
                    + ((pError != null) ? "\n" + pError.getLogString() : "")));
            return;
        }

        // Snapshot built before setFinished, from the current action, scan list, device and key.
        final DeviceProgress progress = getCurrentProgress(progressType, pError);

        // log
        String statisticsCaption = "onProgressChanged: " + progressType.toString();
        if (progressType == ProgressType.ON_COMMAND_FINISHED || progressType == ProgressType.ON_COMMAND_ERROR) {
            String ms = progressType == ProgressType.ON_COMMAND_FINISHED ? "deviceCommand finished" : "deviceCommand failed";
            LogData logData = progress.getLogData();
            if (progressType == ProgressType.ON_COMMAND_ERROR) {
                // Only failures log the full command JSON, next to the progress data.
                logData.add("device_command", command.getLogJson());
            }
            if (progressType == ProgressType.ON_COMMAND_FINISHED) {
                LogUtil.i(TAG, ms, logData);
            } else {
                LogUtil.w(TAG, ms, logData);
            }

            // Marked finished before the finished callback runs; the user callback below still
            // receives this final progress because the check above has already passed.
            command.setFinished();
            if (cmdFinishedCallback != null) {
                cmdFinishedCallback.onCommandFinishedCallback(command, progress, pError);
            }

        } else {
            LogUtil.d(TAG, statisticsCaption, progress.getLogData());
        }

        // callback
        callback.onProgressChanged(progress);
    }

    /**
     * Builds a new object on each call, but it shares the live scan list and device with this
     * bundle.
     */
    public DeviceProgress getCurrentProgress(ProgressType progressType, DeviceException pError) {
        return new DeviceProgress(deviceControlModule.getModuleType(), progressType, command.getCurrentAction(), currentScanResult, currentDevice, currentKey, pError);
    }



    // ----------------------- Core -----------------------------------------------------------------------

    private void setConnectionState(DeviceConnectionState connectionState) {
        // The module is notified only on an actual change; setting the same state twice is silent.
        // The progress type comes from connectionState.parse().
        DeviceConnectionState prevConnectionState = currentDevice.getConnectionState();
        currentDevice.setConnectionState(connectionState);

        if (prevConnectionState != connectionState) {
            DeviceProgress progress = new DeviceProgress(deviceControlModule.getModuleType(), connectionState.parse(), command.getCurrentAction(),
                    currentScanResult, currentDevice, currentKey, null);
            LogUtil.d(TAG, "onConnectionStateChanged, new state: " + connectionState.toString(), progress.getLogData());

            deviceControlModule.onConnectionStateChanged(progress);
        }
    }

    /**
     * Handles a progress reported by the ble layer and continues the current action
     * (connects to a found device or executes the action as soon as the connection is ready).
     *
     * @param progressType      received progress type
     * @param pBleDevice        BleDevice of the device
     * @return true, if the received progress finished the current action and the bundle switched to the next action
     */
    public boolean onProgressChanged(ProgressType progressType, BleDevice pBleDevice) throws DeviceException {
        // A null progress does nothing and returns false.
        if (progressType == null) {
            return false;
        }
        if (progressType == ProgressType.ON_DEVICE_FOUND) {
            // A found device is recorded before the multi-search check, so both search modes
            // collect it.
            addToScanResult(pBleDevice, DeviceConnectionState.DISCONNECTED);
        }

        // In multiple-device search, progress is only reported: no device is bound, nothing is
        // connected and the action is not advanced here.
        if (command.isMultipleDeviceSearch()) {
            // continue scanning
            progressCallback(progressType, null);
            return false;
        }
        // In single search, the found or connected device is bound before progress is reported, so
        // that progress already carries its MAC and name.
        if (progressType == ProgressType.ON_DEVICE_FOUND || progressType == ProgressType.ON_CONNECTED) {
            // set device
            setHwBleDevice(pBleDevice);
        }

        progressCallback(progressType, null);

        // check, if action is already processed by bleCore
        DeviceAction currentAction = command.getCurrentAction();
        if (currentAction == null || currentAction.getType() == null) {
            return false;
        }
        // The progress type decides whether it completes the current action type; if it does, the
        // bundle advances and returns true.
        if (progressType.isFinished(currentAction.getType())) {
            switchToNextAction();
            return true;
        }

        // check, if bluetooth is on (not needed for disconnect actions)
        if (currentAction.getType().intValue() != 2 && !this.bleHandler.getBleClient().getBleCore().btIsOn()) {
            setConnectionState(DeviceConnectionState.DISCONNECTED);
            finishProgress(new DeviceException(ProgressErrorType.BLUETOOTH_OFF, "cmd cannot be finished; bt is off"));
            return false;
        }

        // further processing necessary
        switch (progressType) {
            case ON_CONNECTION_READY:
                executeCurrentAction();
                break;
            case ON_DEVICE_FOUND:
                this.bleHandler.getBleClient().connect(pBleDevice);
                break;
        }

        return false;
    }

    /**
     * Adopts the next bundle's command, key and callback into this bundle, which keeps its own
     * device, connection and timeout handler. Exceptions end the newly set command through
     * finishProgress instead of propagating.
     */
    public void executeNextCommand(DeviceCommandBundle pNextCommand, boolean changeDeviceId) {
        try {
            this.setCommandBundle(pNextCommand.getCommand(), pNextCommand.getCurrentKey(), pNextCommand.getCallback());
            this.deviceControlModule.onExecuteNextCommand(pNextCommand, changeDeviceId);
            this.executeCurrentAction();
        } catch (DeviceException dex) {
            this.finishProgress(dex);
        } catch (Exception ex) {
            this.finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, ex));
        }
    }

    public void switchToNextAction() throws DeviceException {
        // Clears any pending timeout before deciding anything, even when the command has already
        // finished.
        clearResponseTimeout();
        if (command.isFinished()) {
            LogUtil.d(TAG, "switchToNextAction() disabled, because progress finished already");
            return;
        }
        DeviceAction lastAction = this.command.getCurrentAction();

        // handle try again
        if (lastAction != null && lastAction.isTryAgain()) {
            if (!lastAction.increaseTryCount()) {
                throw new DeviceException(ProgressErrorType.EXPECTED_RESPONSE_COULD_NOT_BE_SET, "device could not set the expected response after 3 tries.");
            }
            LogUtil.i(TAG, "switchToNextAction(), try again", LogUtil.createLogData("current try-count: " + lastAction.getTryCount()));

            // wait some time and then execute action again
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deviceControlModule.onRetryAction(lastAction);
            return;
        }

        // check, if the action continues with its next ble command id
        boolean executeDirectly = lastAction != null && lastAction.switchToNextBleCommandId(this.deviceControlModule);

        if (!executeDirectly) {
            this.progressCallback(ProgressType.ON_ACTION_FINISHED, null);

            // False means no action is left, so the command finishes successfully.
            if (!this.command.switchToNextAction()) {
                this.finishProgress();
            } else {
                // The pause blocks the calling thread; for example, actionPauseMs 150 waits 150 ms
                // before the next action. Zero or negative values mean no pause.
                if (command.getSettings().getActionPauseMs() > 0) {
                    // wait some time
                    try {
                        Thread.sleep(command.getSettings().getActionPauseMs());
                    } catch (Exception ex) {
                        // nothing to do
                    }
                }
                this.executeCurrentAction();
            }
        } else {
            if (command.getSettings().getActionPauseMs() > 0) {
                // wait some time
                try {
                    Thread.sleep(command.getSettings().getActionPauseMs());
                } catch (Exception ex) {
                    // nothing to do
                }
            }
            this.executeCurrentAction();
        }
    }

    /**
     * Checks run in this order: a missing or untyped action is skipped, an unsupported type fails,
     * and a key command is skipped (handleKeyActions does that work). Only then do type and
     * connection state decide. Skipping calls switchToNextAction, which calls back here, so a run
     * of skipped actions recurses.
     */
    public void executeCurrentAction() throws DeviceException {
        final DeviceAction action = this.command.getCurrentAction();
        if (action == null) {
            LogUtil.w(TAG, "currentAction is null; switch to next action...");
            switchToNextAction();
            return;
        }
        Integer actionType = action.getType();

        if (actionType == null) {
            LogUtil.w(TAG, "unknown actionType; switch to next action...");
            switchToNextAction();
            return;
        }

        if (!deviceControlModule.isSupportedActionType(actionType)) {
            finishProgress(new DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "actionType is not supported, actionType = " + actionType.toString()));
            return;
        }

        if (DeviceActionType.isKeyCommand(actionType)) {
            LogUtil.d(TAG, "actionType is key command; switch to next action...");
            switchToNextAction();
            return;
        }

        DeviceConnectionState connectionState = currentDevice.getConnectionState();

        // use action
        if (actionType.intValue() == 7) {
            LogUtil.d(TAG, "actionType is FINISH_MULTI_SEARCH, switch to next action...");
            switchToNextAction();
        } else if (actionType.intValue() == 2) {
            bleHandler.disconnect(null);
        } else if (connectionState == DeviceConnectionState.DISCONNECTED || command.isMultipleDeviceSearch()) {
            this.deviceControlModule.startBleScan(command);
        } else if (connectionState != DeviceConnectionState.CONNECTION_READY) {
            finishProgress(new DeviceException(ProgressErrorType.CONNECTION_NOT_READY_YET, "connection not ready yet"));
        } else {
            // Types 0 and 1 count as done once the connection is ready; every other type goes to
            // the module.
            if (actionType.intValue() == 0 || actionType.intValue() == 1) {
                LogUtil.d(TAG, "actionType " + actionType + ", already connected...; switch to next action...");
                switchToNextAction();
            } else {
                this.deviceControlModule.executeCurrentAction(action);
            }
        }
    }

    /**
     * Each call posts another runnable and leaves earlier ones in place; clearResponseTimeout
     * removes all of them at once.
     */
    public void activateResponseHandler(final int pResponseTimeoutMs) {
        synchronized (syncResponseHandler) {
            responseHandlerActivated = true;
            responseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // response was not received -> device error
                    String error = "no action-response received from device after " + pResponseTimeoutMs + "ms";
                    // Runs on the main thread. It ends the command with BLE_RESPONSE_NOT_RECEIVED;
                    // if the command has already finished, only the module hears about it.
                    finishProgress(new DeviceException(ProgressErrorType.BLE_RESPONSE_NOT_RECEIVED, error));
                }
            }, pResponseTimeoutMs);
        }
    }

    public void clearResponseTimeout() {
        try {
            synchronized (syncResponseHandler) {
                // A null token removes every pending runnable and message on this Handler.
                responseHandler.removeCallbacksAndMessages(null);
                responseHandlerActivated = false;
            }
        } catch (Exception ex) {
            LogUtil.w(TAG, ex, "clearResponseTimeout() error");
        }
    }

    public boolean isResponseHandlerActivated() {
        synchronized (syncResponseHandler) {
            return responseHandlerActivated;
        }
    }



    // ----------------------- Further Methods -----------------------------------------------------------------------


    public void finishIfIsMultipleSearch() {
        // Acts only on a running multiple-device search. It stops the scan, waits 100 ms on the
        // calling thread and then finishes successfully, without disconnecting.
        if (command.isMultipleDeviceSearch() && !command.isFinished()) {
            LogUtil.d(TAG, "new command, stopping the current multiple device search...");

            // stop scan
            bleHandler.stopScan();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // nothing to do
            }
            finishProgress();
        }
    }

    public void setCommandFinishedCallback(CommandFinishedCallback cmdFinishedCallback) {
        this.cmdFinishedCallback = cmdFinishedCallback;
    }

    // ----------------------- Key -----------------------------------------------------------------------


    public DeviceKey getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(DeviceKey currentKey) {
        this.currentKey = currentKey;
    }

    /**
     *
     * @param authentication authentication to handle delete key and write key actions
     * @return true, if current action was a key action AND the command has no further action and therefore is finished
     * @throws DeviceException
     */
    public boolean handleKeyActions(BackendAuthentication authentication) throws DeviceException {
        // Type 4 deletes the key through the authentication, and type 5 takes its key as the
        // current key. Both report ON_ACTION_FINISHED and move the action pointer but do not run
        // the next action or call finishProgress, so the caller continues or finishes based on the
        // result.
        DeviceAction action = command.getCurrentAction();
        if (action == null || action.getType() == null) {
            return false;
        }
        if (action.getType().intValue() == 4) {
            authentication.deleteKey();

            progressCallback(ProgressType.ON_ACTION_FINISHED, null);
            return !command.switchToNextAction();

        } else if (action.getType().intValue() == 5) {
            setCurrentKey(authentication.getKey());

            progressCallback(ProgressType.ON_ACTION_FINISHED, null);
            return !command.switchToNextAction();
        }
        return false;
    }



    // ----------------------- Connection State Action -----------------------------------------------------------------------


    /**
     *
     * @param resultDevice resulting device of the ConnectionStateAction-command
     * @param forceOverwriteData if false, the connection state of the resulting device is taken over by the current device
     * @return true, if current action was a ConnectionStateAction AND the command has no further action and therefore is finished
     * @throws DeviceException
     */
    public boolean handleConnectionStateAction(Device resultDevice, boolean forceOverwriteData) throws DeviceException {
        // Applies only to type 6. Without forceOverwriteData the result's state is copied
        // directly, bypassing setConnectionState, so the module gets no state-change event. The
        // command then advances just as in handleKeyActions.
        if (isConnectionStateAction()) {
            if (!forceOverwriteData) {
                currentDevice.setConnectionState(resultDevice.getConnectionState());
            }

            progressCallback(ProgressType.ON_ACTION_FINISHED, null);
            return !command.switchToNextAction();
        }
        return false;
    }

    public boolean isConnectionStateAction() {
        DeviceAction action = command.getCurrentAction();
        return (action != null && action.getType() != null && action.getType().intValue() == 6);
    }


    // ----------------------- Auth Action -----------------------------------------------------------------------


    public DeviceAction getDefaultAuthAction() {
        // Created once per bundle; every call returns that same instance.
        return defaultAuthAction;
    }
}
