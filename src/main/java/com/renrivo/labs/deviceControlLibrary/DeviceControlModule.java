/*
 * Serves as the base for a per-device-type module that validates, queues, authenticates and runs
 * device commands over BLE, leaving scanning and action execution to subclasses through abstract
 * hooks. executeCommand checks the command on the caller's thread. A new thread then enqueues the
 * command in CommandQueue, handles key actions, authenticates through BackendAuthentication and
 * hands the bundle to currentCmdBundle, disconnecting first when the target device differs.
 * currentCmdBundle is the long-lived bundle that BLE callbacks, error reports and device-change
 * checks all share. When a queued command finishes, cmdFinishedCallback clears the disconnect
 * callback, removes the command from the queue and calls onCommandFinished.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;

import com.renrivo.labs.deviceControlLibrary.Authentication.BackendAuthentication;
import com.renrivo.labs.deviceControlLibrary.Authentication.CheckUserBookingCallback;
import com.renrivo.labs.deviceControlLibrary.Authentication.DeviceKey;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceCommandCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DisconnectCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.CommandFinishedCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DeviceControlModule {

    private static final String TAG = BaseUtil.createTag(DeviceControlModule.class);
    protected final CommandQueue commandQueue;
    protected final BleHandler bleHandler;
    protected final BackendAuthentication backendAuthentication;
    protected final DeviceCommandBundle currentCmdBundle;
    protected DeviceAppSettings deviceAppSettings;
    /**
     * Action type ids for which onlineAuthorizationRequired returns true. One listed action is
     * enough.
     */
    private List<Integer> requiresOnlineAuthenticationActions;
    /**
     * Action type ids a command may use without authentication. allActionsAreAllowedWithoutAuth
     * requires every action's type to be in this list.
     */
    private List<Integer> allowedActionsWithoutAuth;
    private final ModuleType moduleType;
    private final DeviceControlApp deviceControlApp;
    private DeviceCommandSettings defaultCommandSettings;
    /**
     * Stays -1 until requestPermissions runs. While it is negative, isPermissionResult treats
     * every request code as a match.
     */
    private int requestPermissionCode = -1;
    /**
     * A field initializer runs before the constructor body, so this callback already exists when
     * it is handed to currentCmdBundle. Clearing the disconnect callback and dequeuing happen
     * before the subclass hook, so the queue has already moved on when onCommandFinished runs.
     */
    private CommandFinishedCallback cmdFinishedCallback = new CommandFinishedCallback() {

        @Override
        public void onCommandFinishedCallback(DeviceCommand finishedCmd, DeviceProgress progress, DeviceException error) {
            bleHandler.resetDisconnectCallback();
            commandQueue.dequeue();
            onCommandFinished(finishedCmd, progress, error);
        }
    };

    /**
     * Order matters here. The overridable getters run first, before subclass fields are
     * initialized, so subclass overrides must not rely on their own fields. A non-null
     * defaultCommandSettings replaces the built-in default, a null deviceAppSettings becomes a new
     * DeviceAppSettings, and that object must be set before CommandQueue reads its fallback
     * timeout.
     */
    protected DeviceControlModule(ModuleType moduleType, DeviceControlApp deviceControlApp, DeviceAppSettings deviceAppSettings, DeviceCommandSettings defaultCommandSettings) {
        this.defaultCommandSettings = getDefaultCommandSettings();
        this.requiresOnlineAuthenticationActions = getDefaultOnlineAuthorizationActions();
        this.allowedActionsWithoutAuth = getDefaultAllowedActionsWithoutAuth();

        this.moduleType = moduleType;
        this.deviceControlApp = deviceControlApp;
        this.deviceAppSettings = deviceAppSettings == null ? new DeviceAppSettings() : deviceAppSettings;
        this.setDefaultCommandSettings(defaultCommandSettings);

        this.backendAuthentication = new BackendAuthentication(this);
        this.commandQueue = new CommandQueue(this.deviceAppSettings.getFallbackCommandExecutionTimeout());
        this.bleHandler = new BleHandler(this);
        // The shared bundle gets cmdFinishedCallback and is finished straight after creation,
        // before any command has run through it.
        this.currentCmdBundle = DeviceCommandBundle.getEmpty(this, this.bleHandler, cmdFinishedCallback);
        this.currentCmdBundle.finishProgress();
        LogUtil.d(TAG, "deviceControlModule initialized (moduleType: " + moduleType.getNumVal() + ")", getLogData());
    }

    public ModuleType getModuleType() {
        return this.moduleType;
    }

    /**
     * Ends only the BLE client; the command queue and the bundles are not touched.
     */
    public void destroy() {
        this.bleHandler.getBleClient().end();
    }

    public Context getContext() {
        return this.deviceControlApp.getContext();
    }

    private LogData getLogData() {
        LogData data = new LogData();
        data.add("app_settings", BaseUtil.toPrettyJson(deviceAppSettings));
        data.add("default_command_settings", BaseUtil.toPrettyJson(getDefaultCommandSettings()));
        return data;
    }

    public List<Integer> getRequiresOnlineAuthenticationActions() {
        return requiresOnlineAuthenticationActions;
    }

    /**
     * A null list is ignored and the old one kept. A non-null list is stored as the same object,
     * so later changes the caller makes to it affect the checks.
     */
    public void setRequiresOnlineAuthenticationActions(List<Integer> requiresOnlineAuthenticationActions) {
        if (requiresOnlineAuthenticationActions != null) {
            this.requiresOnlineAuthenticationActions = requiresOnlineAuthenticationActions;
        }
    }

    public List<Integer> getAllowedActionsWithoutAuth() {
        return allowedActionsWithoutAuth;
    }

    /**
     * As with the other setter, null is ignored and the given list itself is kept.
     */
    public void setAllowedActionsWithoutAuth(List<Integer> allowedActionsWithoutAuth) {
        if (allowedActionsWithoutAuth != null) {
            this.allowedActionsWithoutAuth = allowedActionsWithoutAuth;
        }
    }

    /**
     * Returns false as soon as an action is null, has no type, or has a type missing from the
     * allowed list. An empty action list gives true. Example with the default list {0,2,4,5,6,7}:
     * actions of types 2 and 3 give false because 3 is not listed.
     */
    public boolean allActionsAreAllowedWithoutAuth(DeviceCommand cmd) {
        for (DeviceAction action : cmd.getActions()) {
            if (action == null || action.getType() == null) {
                return false;
            }
            boolean isAllowed = false;
            for (Integer allowedAction : allowedActionsWithoutAuth) {
                if (action.getType().equals(allowedAction)) {
                    isAllowed = true;
                    break;
                }
            }
            if (!isAllowed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null actions and actions without a type are skipped, and an empty action list gives false.
     * Example with the list {1}: actions of types 0 and 1 give true at the second action.
     */
    public boolean onlineAuthorizationRequired(DeviceCommand cmd) {
        for (DeviceAction action : cmd.getActions()) {
            if (action == null || action.getType() == null) {
                continue;
            }
            for (Integer requiresAuthAction : requiresOnlineAuthenticationActions) {
                if (action.getType().equals(requiresAuthAction)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String[] getRequiredPermissions() {
        return this.bleHandler.getBleClient().getBlePermission().getRequiredPermissions();
    }

    /**
     * Once a non-negative code has been stored, the BLE client's permission helper decides whether
     * the given code is its result.
     */
    public boolean isPermissionResult(int requestCode) {
        if (this.requestPermissionCode < 0) {
            return true;
        }
        return this.bleHandler.getBleClient().getBlePermission().isBleClientPermissionResult(requestCode);
    }

    public boolean requestPermissions(Activity activity, int requestPermissionCode) {
        this.requestPermissionCode = requestPermissionCode;
        return this.bleHandler.getBleClient().getBlePermission().requestPermissions(activity, requestPermissionCode);
    }

    public boolean allPermissionGranted() {
        return this.bleHandler.getBleClient().getBlePermission().allPermissionGranted();
    }

    /**
     * Validation failures are reported through the callback via the bundle, never thrown. A
     * command passes the checks below in order before a new thread queues and runs it.
     */
    public void executeCommand(final DeviceCommand cmd, DeviceCommandCallback callback) {

        if (callback == null) {
            LogUtil.w(TAG, "executeDeviceCommand(), no callback defined");
            return;
        }
        // Missing settings are filled in on the caller's command object with the shared default
        // settings instance. This step is guarded here because the null command itself is reported
        // further down.
        if (cmd != null && cmd.getSettings() == null) {
            cmd.setSettings(getDefaultCommandSettings());
        }
        LogData logData = new LogData();
        logData.add("device_command", BaseUtil.toPrettyJson(cmd));
        LogUtil.i(TAG, "execute deviceCommand", logData);

        // The bundle has no finish callback yet, so the early finishProgress calls below report
        // the error without dequeuing anything.
        final DeviceCommandBundle cmdBundle = DeviceCommandBundle.getEmpty(this, bleHandler, null);
        cmdBundle.setCommandBundle(cmd, null, callback);
        // Android's BLE APIs start at API level 18. This check runs even before a null command is
        // reported.
        if (Build.VERSION.SDK_INT < 18) {
            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.BLE_NOT_SUPPORTED, "SDK Version " + Build.VERSION.SDK_INT + " < 18"));
            return;
        }
        if (cmd == null) {
            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no cmd provided"));
            return;
        }
        if (cmd.getBooking() == null || !cmd.getBooking().isValid()) {
            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid booking provided"));
            return;
        }
        if (!cmd.getSettings().isValid()) {
            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid settings provided"));
            return;
        }
        if (!cmd.hasActions()) {
            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no cmd-actions provided"));
            return;
        }
        // A multi-device booking is accepted only when hasOnlySpecificActionType holds for 2, 0 or
        // 7.
        if (cmd.getBooking().isMultiDeviceCommand() && !cmd.hasOnlySpecificActionType(2) && !cmd.hasOnlySpecificActionType(0) && !cmd.hasOnlySpecificActionType(7)) {
            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.INVALID_PARAMETER, "actions except SEARCH_DEVICE and FINISH_MULTI_SEARCH are not allowed for multi device search."));
            return;
        }
        // queueing, authentication and execution run on a separate thread; results are reported through cmdBundle
        new Thread() {

            @Override
            public void run() {
                try {
                    // cmdFinishedCallback is attached only once the command is enqueued, so only
                    // then does finishing this bundle dequeue it. On an execution timeout, the
                    // bundle is finished with COMMAND_EXECUTION_TIMEOUT.
                    commandQueue.enqueue(cmd, new CommandQueueCallback() {

                        @Override
                        public void onCommandEnqueued() {
                            cmdBundle.setCommandFinishedCallback(cmdFinishedCallback);
                            cmdBundle.progressCallback(ProgressType.ON_COMMAND_ENQUEUED, null);
                            // The shared current bundle is asked to finish if it is running a
                            // multiple search, so the newly queued command can take over.
                            currentCmdBundle.finishIfIsMultipleSearch();
                        }

                        @Override
                        public void onExecutionTimeout() {
                            cmdBundle.finishProgress(new DeviceException(ProgressErrorType.COMMAND_EXECUTION_TIMEOUT));
                        }
                    });
                    //--------------------- every progress of the authentication (see method: authenticateUser) is handled in the inner-callbacks below ---------------------//
                    if (cmdBundle.handleKeyActions(backendAuthentication)) {
                        // When handleKeyActions reports that the command has been handled, it
                        // finishes here without authentication or any BLE work.
                        cmdBundle.finishProgress();
                        return;
                    }
                    // Reported before authenticateUser, whose outcome arrives in one of the two
                    // callbacks below.
                    cmdBundle.progressCallback(ProgressType.ON_AUTHENTICATING, null);
                    //--------------------- entering authentication execution ---------------------//
                    backendAuthentication.authenticateUser(cmdBundle.getCommand(), new CheckUserBookingCallback() {

                        @Override
                        public void onAuthenticated(boolean tobitServerConnected, DeviceKey key, boolean keyCreated, boolean keyUpdated) {
                            try {
                                //--------------------- authentication finished ---------------------//
                                cmdBundle.setCurrentKey(key);
                                cmdBundle.progressCallback(ProgressType.ON_AUTHENTICATED, null);
                                // If both flags are set, ON_KEY_UPDATED wins because it is
                                // assigned second. For example, keyCreated=true and
                                // keyUpdated=true report only ON_KEY_UPDATED, and if neither flag
                                // is set no key progress is sent.
                                ProgressType progressType = null;
                                if (keyCreated) {
                                    progressType = ProgressType.ON_KEY_CREATED;
                                }
                                if (keyUpdated) {
                                    progressType = ProgressType.ON_KEY_UPDATED;
                                }
                                if (progressType != null) {
                                    cmdBundle.progressCallback(progressType, null);
                                }
                                //--------------------- entering device-scan execution ---------------------//
                                final Device currentCmdDevice = currentCmdBundle.getDevice();
                                final Device newCmdDevice = cmdBundle.getDevice();
                                final boolean deviceHasChanged = deviceChanged(currentCmdDevice, newCmdDevice);
                                // When handleConnectionStateAction returns true, the command ends
                                // here, before any disconnect or hand-over.
                                if (cmdBundle.handleConnectionStateAction(currentCmdDevice, deviceHasChanged)) {
                                    cmdBundle.finishProgress();
                                    return;
                                }
                                if (deviceHasChanged) {
                                    // For a different device, the old connection is closed first,
                                    // and the hand-over happens only in the disconnect callback.
                                    bleHandler.disconnect(new DisconnectCallback() {
                                        @Override
                                        public void onDisconnected() {
                                            currentCmdBundle.executeNextCommand(cmdBundle, deviceHasChanged);
                                        }
                                    });

                                } else {
                                    // For the same device, the command is handed over at once
                                    // without disconnecting.
                                    currentCmdBundle.executeNextCommand(cmdBundle, deviceHasChanged);
                                }
                                return;
                                //--------------------- enteringdevice-scan execution finished ---------------------//
                            } catch (Exception e) {
                                //--------------------- device-scan + actions-execution would end up in an exception ---------------------//
                                cmdBundle.finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e));
                            }
                        }

                        @Override
                        public void onError(DeviceException deviceException) {
                            // An authentication failure finishes the bundle with the reported
                            // error.
                            cmdBundle.finishProgress(deviceException);
                        }
                    });
                    //--------------------- authentication ends ---------------------//
                } catch (InterruptedException e) {
                    //--------------------- the queue dropped the command while it waited, so the running command is not dequeued ---------------------//
                    cmdBundle.setCommandFinishedCallback(null);
                    cmdBundle.finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e));
                } catch (DeviceException e) {
                    //--------------------- authentication would end up in a own defined exception ---------------------//
                    cmdBundle.finishProgress(e);
                } catch (Exception e) {
                    //--------------------- authentication would end up in a unhandled exception ---------------------//
                    cmdBundle.finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e));
                }
            }
        }.start();
    }

    // ------------------------------- Callbacks ----------------------------------------

    public void onBleConnectionUpdate(ProgressType progressType, BleDevice bleDevice) {
        // BLE progress always goes to the shared current bundle. A DeviceException finishes it as
        // is; any other exception is wrapped as UNHANDLED_EXCEPTION.
        try {
            currentCmdBundle.onProgressChanged(progressType, bleDevice);
        } catch (DeviceException deviceException) {
            currentCmdBundle.finishProgress(deviceException);
        } catch (Exception e) {
            currentCmdBundle.finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e));
        }
    }

    public abstract void onProgressChanged(ProgressType progressType, DeviceException deviceException);

    /**
     * Package-private path that ends the shared current bundle with an error.
     */
    void onError(DeviceException deviceException) {
        currentCmdBundle.finishProgress(deviceException);
    }

    public abstract void startBleScan(DeviceCommand cmd);

    public abstract boolean isSupportedActionType(Integer actionType);

    public abstract boolean verifyDeviceFound(BleDevice bleDevice);

    public abstract void onAddedScanResult(Device scannedDevice);

    public abstract List<Integer> getDefaultOnlineAuthorizationActions();

    public abstract void executeCurrentAction(DeviceAction currentAction) throws DeviceException;

    public abstract DeviceData getEmptyDeviceData();

    /**
     * The default does nothing, so a retry has no extra step unless a subclass overrides this.
     */
    public void onRetryAction(DeviceAction currentAction) throws DeviceException {
        // Override, if required
    }

    public abstract void onExecuteNextCommand(DeviceCommandBundle nextCmdBundle, boolean deviceHasChanged);

    protected abstract void onCommandFinished(DeviceCommand command, DeviceProgress progress, DeviceException exception);

    public abstract List<Integer> getNecessaryBleCommandIds(DeviceAction action);

    public abstract void onCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value);

    // ------------------------------- some methods every DeviceModule inherits ----------------------------------------

    boolean isSearchedDevice(BleDevice bleDevice) {
        // Matches against the booking of the shared current bundle. A device id takes precedence
        // over a name, so with both set only the MAC is compared; with neither set the result is
        // false.
        if (bleDevice == null) {
            return false;
        }
        DeviceBooking deviceBooking = this.currentCmdBundle.getCommand().getBooking();
        if (deviceBooking == null) {
            return false;
        }
        if (deviceBooking.hasDeviceId()) {
            return bleDevice.hasMac(deviceBooking.getDeviceId());
        }
        if (deviceBooking.hasDeviceName()) {
            return bleDevice.hasName(deviceBooking.getDeviceName());
        }
        return false;
    }

    /**
     * MACs are compared when both are non-empty; otherwise names are compared when both are
     * non-empty; otherwise the device counts as unchanged. Example: an empty current MAC with
     * names "A" and "B" skips the MAC branch and returns true. When both MACs are present, names
     * are not consulted even if they differ.
     */
    private boolean deviceChanged(Device currentCmdDevice, Device newCmdDevice) {
        String currentDeviceMac = currentCmdDevice.getMac();
        String newDeviceMac = newCmdDevice.getMac();
        if (newDeviceMac != null && newDeviceMac.length() > 0 && currentDeviceMac != null && currentDeviceMac.length() > 0) {
            // Compares against currentCmdBundle.getDevice(), which is where the only caller takes
            // currentCmdDevice from.
            return !this.currentCmdBundle.getDevice().hasMac(newDeviceMac);

        } else {
            String currentDeviceName = currentCmdDevice.getName();
            String newDeviceName = newCmdDevice.getName();
            if (newDeviceName != null && newDeviceName.length() > 0 && currentDeviceName != null && currentDeviceName.length() > 0) {
                return !this.currentCmdBundle.getDevice().hasName(newDeviceName);
            }
        }
        return false;
    }

    DeviceCommandBundle getCurrentCmdBundle() {
        return this.currentCmdBundle;
    }

    public DeviceAppSettings getSettings() {
        return this.deviceAppSettings;
    }

    /**
     * Built once and cached, so every later caller, including commands that had no settings, gets
     * the same instance. The constructor calls this before the setter, so a cached default exists
     * even when it is given null.
     */
    public DeviceCommandSettings getDefaultCommandSettings() {
        if (this.defaultCommandSettings != null) {
            return this.defaultCommandSettings;
        }
        this.defaultCommandSettings = new DeviceCommandSettings(
                15000,
                10000,
                10000,
                5000,
                5,
                BleScanMode.LOW_LATENCY,
                BleMatchMode.AGGRESSIVE,
                3,
                false
        );
        return this.defaultCommandSettings;
    }

    /**
     * Null keeps the previous defaults and only logs a warning.
     */
    public void setDefaultCommandSettings(DeviceCommandSettings defaultCommandSettings) {
        if (defaultCommandSettings != null) {
            this.defaultCommandSettings = defaultCommandSettings;
            LogUtil.d(TAG, "setDefaultCommandSettings", defaultCommandSettings.getLogData());
        } else {
            LogUtil.w(TAG, "setDefaultCommandSettings, settings are null");
        }
    }

    /**
     * Also pushes the fallback timeout into the command queue so both stay in step. Null is
     * ignored.
     */
    public void setDeviceAppSettings(DeviceAppSettings deviceAppSettings) {
        if (deviceAppSettings != null) {
            this.deviceAppSettings = deviceAppSettings;
            this.commandQueue.setExecutionTimeout(deviceAppSettings.getFallbackCommandExecutionTimeout());
            LogUtil.i(TAG, "set appSettings", this.deviceAppSettings.getLogData());
        } else {
            LogUtil.w(TAG, "set appSettings, appSettings are null");
        }
    }

    /**
     * Returns a new mutable list on each call, so changing the returned list never alters later
     * defaults.
     */
    public List<Integer> getDefaultAllowedActionsWithoutAuth() {
        return new ArrayList<>(Arrays.asList(0, 2, 4, 5, 6, 7));
    }

    /**
     * Forwards to the owning DeviceControlApp, which passes it to its receiver.
     */
    public void onConnectionStateChanged(DeviceProgress progress) {
        this.deviceControlApp.onConnectionStateChanged(progress);
    }

    public void onDataChanged(DeviceProgress progress) {
        this.deviceControlApp.onDataChanged(progress);
    }

    /**
     * Fixed values, matching those in DeviceControlApp.
     */
    public static int getVersionCode() {
        return 45;
    }
    public static String getVersionName() {
        return "0.4.5";
    }
}
