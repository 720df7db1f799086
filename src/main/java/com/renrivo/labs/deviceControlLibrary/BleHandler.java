/*
 * Connects a DeviceControlModule to a BleClient. It starts and stops scans, runs single
 * characteristic reads or writes, enables a list of notifications one after another, and
 * disconnects. Every result from the BLE layer enters through the bleCallback field, which checks
 * devices against the filters saved by the last startScan and forwards progress, data and errors
 * to the module. All actions share one response timeout on a main-thread Handler and one
 * actionResponseCanceled flag. The timeout and the action's response race for that flag under
 * syncActionCallbackHandler, and whichever claims it first wins.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleClient;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleScanFilter;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleScanSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleActionResultType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.BleCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.SetNotificationsCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DisconnectCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.SetNotificationData;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleHandler {
    //region constants
    private static final String TAG = BaseUtil.createTag(BleHandler.class);
    //endregion

    //region members
    protected final DeviceControlModule deviceControlModule;
    /**
     * Created in the constructor around bleCallback, so every scan, connection and data event of
     * this client is routed through that callback.
     */
    private final BleClient bleClient;

    /**
     * Filters of the most recent startScan. This stays null until a scan is started, and while it
     * is null isPossibleDevice rejects every device, so updates and data arriving earlier are
     * dropped.
     */
    private List<BleScanFilter> bleServerFilterList = null;

    /**
     * Guards the assignment in disconnect. After each ON_DISCONNECTED update the callback is
     * swapped back to a no-op one, so a callback passed in fires only once.
     */
    private final Object syncDisconnectCallback = new Object();
    protected DisconnectCallback disconnectCallback;

    /**
     * Set to false when an action starts, and to true by whichever comes first, the action's
     * response or its timeout. A response that finds it already true is ignored.
     */
    private boolean actionResponseCanceled;
    private final Object syncActionCallbackHandler;
    /**
     * Bound to the main looper, so timeout runnables run on the UI thread;
     * clearActionCallbackResponseTimeout empties its whole queue.
     */
    private final Handler actionCallbackHandler;

    private final BleCallback bleCallback = new BleCallback() {
        @Override
        public void onBleError(BleErrorType errorType, String errorMessage, Exception exception) {
            // a scan timeout during a multiple device search finishes with the devices found so far
            if (errorType == BleErrorType.BLE_SCAN_TIMEOUT &&
                    deviceControlModule.getCurrentCmdBundle().getCommand().isMultipleDeviceSearch() &&
                    deviceControlModule.getCurrentCmdBundle().getCurrentScanResult().size() > 0) {
                // Finishing without an error lets the command complete with the partial scan
                // result. A timeout with zero devices, or in a single device search, still reaches
                // onError.
                deviceControlModule.getCurrentCmdBundle().finishProgress();
            } else {
                deviceControlModule.onError(new DeviceException(ProgressErrorType.parse(errorType), errorMessage, exception));
            }
        }

        @Override
        public void onUpdate(BleDevice bleDevice, BleIntentType bleIntentType) {
            try {
                // Intents with no ProgressType mapping are ignored entirely, including any found
                // or disconnect event they carry.
                ProgressType progressType = ProgressType.parse(bleIntentType);
                if (progressType == null) {
                    return;
                }

                if (bleIntentType == BleIntentType.ON_DEVICE_FOUND) {
                    // A found device passes three gates in turn: the saved scan filters, the
                    // module's own verification, and then either being the searched device or
                    // belonging to a multiple device search.
                    if (!isPossibleDevice(bleDevice)) {
                        return;
                    }

                    if (!deviceControlModule.verifyDeviceFound(bleDevice)) {
                        return;
                    }

                    // stop scanning once the searched device is found
                    if (deviceControlModule.isSearchedDevice(bleDevice)) {
                        stopScan();
                        LogUtil.d(TAG, "device found -> scan stopped", bleDevice.toLogData());
                    } else if (!deviceControlModule.getCurrentCmdBundle().getCommand().isMultipleDeviceSearch()) {
                        // In a single device search, any device other than the searched one is
                        // dropped without reaching the module.
                        return;
                    } else {
                        LogUtil.d(TAG, "new device found -> add to scan result", bleDevice.toLogData());
                    }
                }

                // Every accepted update, including each extra device in a multiple search, is
                // reported to the module before the disconnect callback runs.
                deviceControlModule.onBleConnectionUpdate(progressType, bleDevice);

                if (progressType == ProgressType.ON_DISCONNECTED) {
                    disconnectCallback.onDisconnected();
                    // Swapping back to the no-op callback means a callback passed to disconnect
                    // fires for one disconnection only; later disconnections call the no-op.
                    disconnectCallback = defaultDisconnectCallback();
                }
            } catch (Exception e) {
                // Any exception here ends the current command with UNHANDLED_EXCEPTION instead of
                // propagating into the BLE layer.
                deviceControlModule.getCurrentCmdBundle().finishProgress(new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, "unhandled exception in bleCallback.onUpdate()", e));
            }
        }

        @Override
        public void onDataChanged(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] response) {
            // Notification data is checked against the same saved scan filters as found devices,
            // so data from a device outside them is dropped.
            if (!isPossibleDevice(device)) {
                return;
            }

            deviceControlModule.onCharacteristicChanged(device, characteristic, response);
        }
    };
    //endregion

    //region constructor
    BleHandler(DeviceControlModule deviceControlModule) {
        this.deviceControlModule = deviceControlModule;
        // Set before the BleClient exists, so disconnectCallback is never null when onUpdate
        // handles ON_DISCONNECTED.
        resetDisconnectCallback();
        this.bleClient = new BleClient(deviceControlModule.getContext(), bleCallback);
        this.actionResponseCanceled = false;
        this.syncActionCallbackHandler = new Object();
        this.actionCallbackHandler = new Handler(Looper.getMainLooper());
    }
    //endregion

    //region private methods

    //region createDefaultDisconnectCallback
    private DisconnectCallback defaultDisconnectCallback() {
        // No-op placeholder that stays in place between disconnects.
        return new DisconnectCallback() {
            @Override
            public void onDisconnected() {
            }
        };
    }
    //endregion

    public void resetDisconnectCallback() {
        this.disconnectCallback = defaultDisconnectCallback();
    }

    /**
     * A device passes if any saved filter has no service UUID, or the device advertises that UUID,
     * or the filter does not require the UUID in the advertisement. A null device or no saved
     * filters give false. For example, a filter with UUID U and the flag false accepts a device
     * advertising nothing, while with the flag true only devices advertising U pass.
     */
    private boolean isPossibleDevice(BleDevice device) {
        if (this.bleServerFilterList == null) {
            return false;
        }
        for (BleScanFilter bleScanFilter : this.bleServerFilterList) {
            ParcelUuid serviceUuid = bleScanFilter.getServiceUuid();

            if (device != null && this.bleServerFilterList != null &&
                    (serviceUuid == null ||
                            device.hasServiceUuid(serviceUuid) ||
                            !bleScanFilter.isServiceUuidInAdvertisementIncluded())) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region public methods

    //region startScan
    public void startScan(DeviceCommandSettings deviceCommandSettings, ParcelUuid filterServiceUuid, boolean enableNotifyRequired, List<ParcelUuid> enableNotifyCharacteristicUuidList) {
        // Below API 18 no scan is started. The error goes through bleCallback.onBleError, so it
        // reaches the module like any other BLE error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleCallback.onBleError(BleErrorType.BLE_NOT_SUPPORTED, "", null);
        } else {
            List<BleScanFilter> bleScanFilterList = new ArrayList<>();

            BleScanFilter.Builder bleScanFilterBuilder = new BleScanFilter.Builder();

            boolean isFilterUsed = false;
            if (filterServiceUuid != null) {
                bleScanFilterBuilder.setServiceUuid(filterServiceUuid);
                // The advertisement requirement follows enableNotifyRequired, which is what
                // isPossibleDevice later reads back for this filter.
                bleScanFilterBuilder.setServiceUuidInAdvertisementIncluded(enableNotifyRequired);
                isFilterUsed = true;
            }

            if (enableNotifyCharacteristicUuidList != null && enableNotifyCharacteristicUuidList.size() > 0) {
                bleScanFilterBuilder.setEnableNotifyCharacteristicUuidList(enableNotifyCharacteristicUuidList);
                isFilterUsed = true;
            }
            BleScanFilter bleScanFilter = bleScanFilterBuilder.build();

            // The built filter is saved for isPossibleDevice even when neither a UUID nor a
            // characteristic list was given. Such an empty filter has no service UUID and so
            // accepts every non-null device.
            this.bleServerFilterList = Collections.singletonList(bleScanFilter);

            bleScanFilterList.add(bleScanFilter);

            BleScanSettings.Builder bleScanSettingsBuilder = new BleScanSettings.Builder();

            // The scanner only gets the filter when it holds a UUID or a characteristic list;
            // otherwise the scan settings carry no filter list.
            if (isFilterUsed) {
                bleScanSettingsBuilder.setScanFilterList(bleScanFilterList);
            }

            BleScanSettings bleScanSettings = bleScanSettingsBuilder
                    .setTotalScanDurationMs(deviceCommandSettings.getScanTimeoutMs())
                    .setConnectingTimeoutMs(deviceCommandSettings.getConnectTimeoutMs())
                    .setScanMode(BleScanMode.getAndroidScanMode(deviceCommandSettings.getScanMode()))
                    .setMatchMode(BleMatchMode.getAndroidMatchMode(deviceCommandSettings.getMatchMode()))
                    .build();

            bleClient.getBleScanner().startScan(bleScanSettings);
            LogUtil.d(TAG, "start BLE-scan...");
        }
    }
    //endregion

    public void startScan(DeviceCommandSettings deviceCommandSettings, List<BleScanFilter> bleServerFilterList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleCallback.onBleError(BleErrorType.BLE_NOT_SUPPORTED, "", null);
        } else {
            // The given list is what isPossibleDevice checks from now on; a null list makes every
            // later device and data event be rejected.
            this.bleServerFilterList = bleServerFilterList;

            BleScanSettings bleScanSettings = new BleScanSettings.Builder()
                    .setScanFilterList(bleServerFilterList)
                    .setTotalScanDurationMs(deviceCommandSettings.getScanTimeoutMs())
                    .setConnectingTimeoutMs(deviceCommandSettings.getConnectTimeoutMs())
                    .setScanMode(BleScanMode.getAndroidScanMode(deviceCommandSettings.getScanMode()))
                    .setMatchMode(BleMatchMode.getAndroidMatchMode(deviceCommandSettings.getMatchMode()))
                    .build();

            bleClient.getBleScanner().startScan(bleScanSettings);
            LogUtil.d(TAG, "start BLE-scan...");
        }
    }

    //region executeAction
    @SuppressLint("SwitchIntDef")
    public boolean executeAction(final int bleActionType, BleDevice bleDevice, ParcelUuid characteristicUuid, byte[] data, final int responseTimeoutMs, final CharacteristicActionCallback characteristicActionCallback) throws DeviceException {
        // Returns false only for a null device. Every other path returns true, including failures
        // reported through onBleError.
        if (bleDevice == null) {
            bleCallback.onBleError(BleErrorType.BLE_ERROR, "no bleDevice", null);
            return false;
        }
        // action type 1 is write, everything else is read
        String actionName = (bleActionType == 1) ? "write" : "read";
        // Reset before arming the timeout, so the new response is not mistaken for one that was
        // already canceled.
        this.actionResponseCanceled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The timeout is armed before the action starts, so a response that arrives at once
            // still finds a timeout to clear.
            activateOnCharacteristicActionTimeout(responseTimeoutMs);
            BleActionResultType bleActionResultType = bleClient.getBleConnection().executeAction(bleActionType, bleDevice, characteristicUuid, data, new CharacteristicActionCallback() {
                @Override
                public void onCharacteristicAction(int actionType, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    try {
                        // Callbacks for another action type are ignored and leave the timeout
                        // running.
                        if (actionType != bleActionType) {
                            return;
                        }

                        // Claiming the flag inside the lock means a response that arrives after
                        // the timeout fired is dropped, and two responses for one action cannot
                        // both be delivered.
                        synchronized (syncActionCallbackHandler) {
                            if (actionResponseCanceled) {
                                Log.w(TAG, "no onCharacteristicAction() callback received, but responseCallback was already canceled");
                                return;
                            }
                            actionResponseCanceled = true;
                        }

                        // Once the flag is claimed, the pending timeout is removed and the
                        // connection's action callback is detached before the result is passed on.
                        clearActionCallbackResponseTimeout();
                        removeCharacteristicActionCallback();

                        // Status 133 is passed to the caller exactly like GATT_SUCCESS. Any other
                        // status becomes a send or read error, depending on the action type.
                        if (status == BluetoothGatt.GATT_SUCCESS || status == 133) {
                            characteristicActionCallback.onCharacteristicAction(actionType, gatt, characteristic, status);
                        } else {
                            if (actionType == 1) {
                                bleCallback.onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "onSetNotification failed, status: " + status, null);
                            } else {
                                bleCallback.onBleError(BleErrorType.BLE_READ_DATA_ERROR, "onCharacteristicRead failed, status: " + status, null);
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "error in onCharacteristicAction()", e);
                    }
                }
            });
            // As in setNotification, a start failure disarms the timeout and detaches the callback
            // first, so only the error below is reported.
            if (bleActionResultType != BleActionResultType.OK) {
                clearActionCallbackResponseTimeout();
                removeCharacteristicActionCallback();
                switch (bleActionResultType) {
                    case BLUETOOTH_IS_OFF:
                        bleCallback.onBleError(BleErrorType.BLUETOOTH_OFF, actionName + " data failed, bt is off", null);
                        break;
                    case PERMISSION_NOT_GRANTED:
                        bleCallback.onBleError(BleErrorType.PERMISSION_NOT_GRANTED, actionName + " data failed: " + bleActionResultType.toString(), null);
                        break;
                    default:
                        bleCallback.onBleError(BleErrorType.BLE_SEND_DATA_ERROR, actionName + " data failed: " + bleActionResultType.toString(), null);
                        break;
                }
            }
        } else {
            bleCallback.onBleError(BleErrorType.BLE_NOT_SUPPORTED, "", null);
        }

        return true;
    }
    //endregion

    //region setNotifications
    @TargetApi(18)
    public void setNotifications(BleDevice bleDevice, List<SetNotificationData> setNotificationData, final int responseTimeoutMs, final SetNotificationsCallback setNotificationsCallback) {
        // Below API 18 no action runs and the request fails through onBleError.
        if (bleDevice == null) {
            bleCallback.onBleError(BleErrorType.BLE_ERROR, "no bleDevice", null);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Starts the chain at index 0; setNotification moves to the next entry only after the
            // previous one succeeded.
            setNotification(bleDevice, setNotificationData, responseTimeoutMs, 0, setNotificationsCallback);
        } else {
            LogUtil.w(TAG, "setNotifications not allowed android version is too low: " + Build.VERSION.SDK_INT);
            bleCallback.onBleError(BleErrorType.BLE_ERROR, "no bleDevice", null);
        }
    }

    /**
     * Enables the entry at currentIndex, and from its success callback calls itself with
     * currentIndex + 1, so notifications are enabled strictly in list order and never overlap. The
     * list must hold at least one entry, because entry 0 is read without a check. A failing
     * status, an exception or a start error stops the chain at that entry.
     */
    @TargetApi(18)
    private void setNotification(final BleDevice bleDevice, final List<SetNotificationData> setNotificationData, final int responseTimeoutMs, final int currentIndex, final SetNotificationsCallback setNotificationsCallback) {
        if (bleDevice == null) {
            bleCallback.onBleError(BleErrorType.BLE_ERROR, "no bleDevice", null);
            return;
        }

        // Each step resets the flag and arms its own timeout, so every entry gets the full
        // responseTimeoutMs.
        this.actionResponseCanceled = false;
        activateOnCharacteristicActionTimeout(responseTimeoutMs);

        SetNotificationData currentSetNotificationData = setNotificationData.get(currentIndex);
        byte[] notificationEnabledData = currentSetNotificationData.getNotificationEnabledData();
        ParcelUuid characteristicUuid = currentSetNotificationData.getCharacteristicUuid();

        // action type 2 enables the notification of the characteristic
        BleActionResultType bleActionResultType = bleClient.getBleConnection().executeAction(2, bleDevice, characteristicUuid, notificationEnabledData, new CharacteristicActionCallback() {
            @Override
            public void onCharacteristicAction(int actionType, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (actionType != 2) {
                    return;
                }

                try {
                    synchronized (syncActionCallbackHandler) {
                        if (actionResponseCanceled) {
                            Log.w(TAG, "setNotification() callback received, but responseCallback was already canceled");
                            return;
                        }
                        actionResponseCanceled = true;
                    }

                    clearActionCallbackResponseTimeout();
                    removeCharacteristicActionCallback();

                    if (status == BluetoothGatt.GATT_SUCCESS || status == 133) {
                        // lastCallback is true only for the final index. For a list of three,
                        // indices 0 and 1 report false and trigger the next step, while index 2
                        // reports true and ends the chain.
                        boolean lastCallback = true;
                        if (currentIndex < setNotificationData.size() - 1) {
                            lastCallback = false;
                        }
                        setNotificationsCallback.onSetNotification(currentIndex, lastCallback, gatt, characteristic, status);

                        // The caller's callback runs before the next step starts, so it sees each
                        // entry in order.
                        if (!lastCallback) {
                            setNotification(bleDevice, setNotificationData, responseTimeoutMs, currentIndex + 1, setNotificationsCallback);
                        }
                    } else {
                        bleCallback.onBleError(BleErrorType.BLE_SET_NOTIFICATION_ERROR, "onSetNotification failed, status: " + status, null);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "error in onCharacteristicAction()", e);
                    bleCallback.onBleError(BleErrorType.BLE_ERROR, "set_notification, onCharacteristicAction error", e);
                }
            }
        });

        // A start failure stops the chain here, and entries after currentIndex are never
        // attempted.
        if (bleActionResultType != BleActionResultType.OK) {
            clearActionCallbackResponseTimeout();
            removeCharacteristicActionCallback();
            switch (bleActionResultType) {
                case BLUETOOTH_IS_OFF:
                    bleCallback.onBleError(BleErrorType.BLUETOOTH_OFF, "set_notification failed, bt is off", null);
                    break;
                case PERMISSION_NOT_GRANTED:
                    bleCallback.onBleError(BleErrorType.PERMISSION_NOT_GRANTED, "set_notification data failed: " + bleActionResultType.toString(), null);
                    break;
                default:
                    bleCallback.onBleError(BleErrorType.BLE_SEND_DATA_ERROR, "set_notification data failed: " + bleActionResultType.toString(), null);
                    break;
            }
        }
    }
    //endregion

    //region clearResponseTimeout

    //region activateOnCharacteristicActionTimeout
    public void activateOnCharacteristicActionTimeout(final int timeout) {
        // Reports BLE_SEND_DATA_ERROR after timeout milliseconds unless
        // clearActionCallbackResponseTimeout removes the runnable first. It also sets the flag, so
        // a late response is ignored.
        actionCallbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (syncActionCallbackHandler) {
                        actionResponseCanceled = true;
                    }

                    String errorMessage = "no onCharacteristicAction() received from after " + timeout + "ms";

                    Log.w(TAG, errorMessage);
                    bleCallback.onBleError(BleErrorType.BLE_SEND_DATA_ERROR, errorMessage, null);
                } catch (Exception e) {
                    LogUtil.w(TAG, e, "activateOnCharacteristicActionTimeout() timeout exception");
                }
            }
        }, timeout);
    }
    //endregion

    public void clearActionCallbackResponseTimeout() {
        try {
            // A null token removes every pending callback and message of this handler, so all
            // armed timeouts are cleared, not only the latest one.
            actionCallbackHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            LogUtil.e(TAG, e, "clearActionCallbackResponseTimeout() error");
        }
    }
    //endregion

    public void removeCharacteristicActionCallback() {
        bleClient.getBleConnection().removeCharacteristicActionCallback();
    }

    public void stopScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleClient.getBleScanner().stopScan();
        } else {
            bleCallback.onBleError(BleErrorType.BLE_NOT_SUPPORTED, "failed to stop scan", null);
        }
    }

    public void disconnect(DisconnectCallback disconnectCallback) {
        // A null argument keeps the current callback. That is the no-op one, unless an earlier
        // disconnect set another callback that has not fired yet.
        if (disconnectCallback != null) {
            synchronized (syncDisconnectCallback) {
                this.disconnectCallback = disconnectCallback;
            }
        }
        // Detaches any pending characteristic action callback before disconnecting; the response
        // timeout is not cleared here.
        removeCharacteristicActionCallback();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleClient.disconnect();
        } else {
            bleCallback.onBleError(BleErrorType.BLE_NOT_SUPPORTED, "failed to disconnect", null);
        }
    }

    public BleClient getBleClient() {
        return bleClient;
    }
    //endregion
}
