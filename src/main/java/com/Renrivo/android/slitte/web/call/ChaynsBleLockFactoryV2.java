/*
 * Connects a chayns BLE lock action to the device control library. It resolves the lock through a
 * remote backend, builds a device command and streams the command's progress back as
 * BleLockActionResult updates. sendBleLockAction first calls requestUnlockKey, which either
 * reports a multi-device search straight away or posts to the lock backend on a new worker thread
 * and hands the parsed RemoteLockAuthResponse to an inner callback. That callback picks the Omni
 * or PsLock module from the response's device type or the multi-search type, assembles the booking
 * and actions, and runs the command through the DeviceControlApp obtained from the
 * ChaynsBleDevicesFactory. Library progress events are mapped to chayns progress types and lock
 * info lists for the caller, and failures caught by the checks are reported as ERROR results
 * through returnErrorCallback.
 */
package com.Renrivo.android.slitte.web.call;

import android.os.Looper;

import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.RemoteLockAuthResponse;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.renrivo.labs.deviceControlLibrary.Device;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;
import com.renrivo.labs.deviceControlLibrary.ModuleType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.omnilibrary.OmniModule;
import com.renrivo.labs.omnilibrary.OmniState.OmniData;
import com.renrivo.labs.pslocklibrary.PsLockModule;
import com.renrivo.labs.pslocklibrary.PsLockState.PsLockData;
import com.renrivo.utilities.logger.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state; each call's lock, keys and callback live only in the closures that
 * sendBleLockAction builds.
 */
class ChaynsBleLockFactoryV2 {
    private static final String TAG = ChaynsBleLockFactoryV2.class.getSimpleName();

    /**
     * Codes of the deviceType field in the backend response. getModuleTypeByDeviceType maps 0, 1
     * and 2 to the Omni module, 3 to PsLock and any other value to null, which then fails as
     * "invalid device type."
     */
    private static final int DEVICE_TYPE__OMNI_CABINET_LOCK = 0;
    private static final int DEVICE_TYPE__OMNI_BICYCLE_CABLE_LOCK = 1;
    private static final int DEVICE_TYPE__OMNI_BICYCLE_FRAME_LOCK = 2;
    private static final int DEVICE_TYPE__PSLOCK = 3;

    /**
     * Values of the caller's multiSearchType, used only when no lock is named; 0 selects Omni and
     * 1 selects PsLock.
     */
    private static final int MULTI_SEARCH_TYPE__OMNI = 0;
    private static final int MULTI_SEARCH_TYPE__PSLOCK = 1;

    /**
     * Values of lockType. LOCK_TYPE__BOTH is left out of the backend query string, while any other
     * value, listed here or not, is sent as lockType=<value>.
     */
    private static final int LOCK_TYPE__BOTH = 0;
    private static final int LOCK_TYPE__UAC = 1;
    private static final int LOCK_TYPE__SHARING = 2;

    /**
     * Used by every command this instance builds; the numbers are passed to DeviceCommandSettings
     * as they stand, together with low-latency scanning and aggressive matching.
     */
    private final DeviceCommandSettings moduleCommandSettings = new DeviceCommandSettings(15_000, 10_000, 10_000, 15_000, 5, BleScanMode.LOW_LATENCY, BleMatchMode.AGGRESSIVE, 5, false);
    /**
     * Supplies the DeviceControlApp that executes commands; it is looked up again for each
     * response rather than cached here.
     */
    private final ChaynsBleDevicesFactory chaynsBleDevicesFactory;

    ChaynsBleLockFactoryV2(ChaynsBleDevicesFactory chaynsBleDevicesFactory) {
        this.chaynsBleDevicesFactory = chaynsBleDevicesFactory;
    }

    /**
     * Results can arrive through callback many times: once per mapped progress event of the
     * command, or once as an ERROR result when a check fails. Except in a multi-device search,
     * where the inner callback runs on the calling thread, results come from the request worker
     * thread or from the library's progress listener. setUnlockKey requires a newUnlockKey in the
     * response, and unlock and disconnect choose the device actions.
     */
    void sendBleLockAction(final Callback<BleLockActionCall.BleLockActionResult> callback, final int lockType, final int multiSearchType, final String lockId, final String lockName, boolean setUnlockKey, final boolean unlock, final boolean disconnect, String requestBody) {
        // Without a callback no result could be delivered, so the call does nothing.
        if (callback == null) return;
        try {
            if (isNullOrEmpty(lockId) || isNullOrEmpty(lockName)) {
                // requestUnlockKey resolves the lock, and any onError it reports is forwarded
                // unchanged to the caller as an ERROR result.
                requestUnlockKey(lockId, lockName, lockType, setUnlockKey, requestBody, new RemoteLockAuthResponse.Callback() {
                    @Override
                    public void onError(BleLockActionCall.BleLockActionResult.BleLockException e) {
                        returnErrorCallback(callback, e);
                    }

                    @Override
                    public void onResponseReceived(boolean isMultiSearch, RemoteLockAuthResponse remoteLockAuthResponse) {
                        String adminKey = null;
                        String unlockKey = null;
                        int deviceType;
                        ModuleType moduleType;
                        // For a named lock, the backend supplies the unlock key, the optional new
                        // key that is passed on as adminKey, and the device type that picks the
                        // module.
                        if (!isMultiSearch) {
                            unlockKey = remoteLockAuthResponse.getUnlockKey();
                            adminKey = remoteLockAuthResponse.getNewUnlockKey();
                            // When the caller asked for a new key to be set, a missing or empty
                            // newUnlockKey stops the call with INVALID_ADMIN_KEY before any BLE
                            // work starts.
                            if (setUnlockKey && isNullOrEmpty(adminKey)) {
                                String errorMsg = "no 'newUnlockKey' received.";
                                returnErrorCallback(callback, new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.INVALID_ADMIN_KEY.getNumVal(), errorMsg));
                                return;
                            }

                            deviceType = remoteLockAuthResponse.getDeviceType();
                            moduleType = getModuleTypeByDeviceType(deviceType);
                        } else {
                            // In a multi-search both keys stay null, so getDeviceActions returns
                            // its keyless single action.
                            moduleType = getModuleTypeByMultiSearchType(multiSearchType);
                        }

                        // Catches null from either mapper; for example, deviceType 7 and
                        // multiSearchType 2 both map to null.
                        if (!isBleLockModule(moduleType)) {
                            String errorMsg = "invalid device type.";
                            returnErrorCallback(callback, new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.INVALID_PARAMETER.getNumVal(), errorMsg));
                            return;
                        }

                        DeviceControlApp deviceControlApp = chaynsBleDevicesFactory.getDeviceControlAppInstance();
                        if (deviceControlApp == null) return;
                        deviceControlApp.getModule(moduleType).getSettings().setValidateBookingUrl("");
                        // Effectively final copy of the module type, which the progress lambda
                        // below needs because it reads the value for logging.
                        final ModuleType usedModuleType = moduleType;
                        DeviceBooking bookingInfo = getBleLockModuleBooking(lockId, lockName);
                        // Example: Omni with unlockKey "k", adminKey null, unlock true and
                        // disconnect false gives two actions, authenticate with "k" followed by
                        // unlock.
                        DeviceAction[] deviceActions = getDeviceActions(unlockKey, adminKey, unlock, disconnect, isMultiSearch, moduleType);
                        // A PsLock request with no unlock key and disconnect false produces an
                        // empty list and ends here as "no valid action."
                        if (deviceActions == null || deviceActions.length <= 0) {
                            String errorMsg = "no valid action.";
                            returnErrorCallback(callback, new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.INVALID_PARAMETER.getNumVal(), errorMsg));
                            return;
                        }

                        DeviceCommand deviceCommand = new DeviceCommand(moduleType, bookingInfo, moduleCommandSettings, deviceActions);
                        // The listener runs for each progress event of the command. An exception
                        // inside it becomes an UNHANDLED_EXCEPTION result for that event only, and
                        // later events are still handled.
                        deviceControlApp.executeCommand(deviceCommand, progress -> {
                            if (progress == null) return;
                            try {
                                Log.d(TAG, "executeCommand (module: " + usedModuleType.toString() + "), progressType: " + progress.getProgressType());
                                BleLockActionCall.BleLockActionResult.ProgressType chaynsCallProgressType;
                                ProgressType progressType = progress.getProgressType();
                                // Translates library progress types to chayns ones. ON_CONNECTED
                                // and ON_CONNECTION_READY both report CONNECTED, and any other
                                // type is dropped without a callback.
                                switch (progressType) {
                                    case ON_SCAN_STARTED:
                                        chaynsCallProgressType = BleLockActionCall.BleLockActionResult.ProgressType.SEARCHING;
                                        break;
                                    case ON_DEVICE_FOUND:
                                        chaynsCallProgressType = BleLockActionCall.BleLockActionResult.ProgressType.FOUND;
                                        break;
                                    case ON_CONNECTING:
                                        chaynsCallProgressType = BleLockActionCall.BleLockActionResult.ProgressType.CONNECTING;
                                        break;
                                    case ON_CONNECTED:
                                    case ON_CONNECTION_READY:
                                        chaynsCallProgressType = BleLockActionCall.BleLockActionResult.ProgressType.CONNECTED;
                                        break;
                                    case ON_COMMAND_ERROR:
                                        chaynsCallProgressType = BleLockActionCall.BleLockActionResult.ProgressType.ERROR;
                                        break;
                                    case ON_COMMAND_FINISHED:
                                        chaynsCallProgressType = BleLockActionCall.BleLockActionResult.ProgressType.COMMAND_EXECUTED;
                                        break;
                                    default:
                                        // unsupported device progress type
                                        return;
                                }

                                // A multi-search reports every device in the scan result, while a
                                // targeted command reports only its one device, wrapped in a
                                // mutable list.
                                List<Device> deviceData = isMultiSearch ? progress.getScanResult() : new ArrayList<>(Collections.singletonList(progress.getDevice()));
                                ArrayList<BleLockActionCall.BleLockInfos> deviceDataList = new ArrayList<>();
                                // Devices that are null, or whose state data cannot be read, are
                                // skipped, so the list can be shorter than the scan result or even
                                // empty.
                                for (Device device : deviceData) {
                                    if (device == null) continue;
                                    BleLockActionCall.BleLockInfos bleLockInfos = parseDeviceData(progress.getModuleType(), device);
                                    if (bleLockInfos == null) continue;
                                    deviceDataList.add(bleLockInfos);
                                }

                                // A device counts as connected when it is in CONNECTED or
                                // CONNECTION_READY; a null state counts as not connected.
                                boolean isConnected = progress.getDevice().getConnectionState() != null
                                        && (progress.getDevice().getConnectionState() == DeviceConnectionState.CONNECTED
                                        || progress.getDevice().getConnectionState() == DeviceConnectionState.CONNECTION_READY);
                                BleLockActionCall.BleLockActionResult.BleLockException chaynsCallException = null;
                                // Only ERROR events carry an exception. Its code is the library's
                                // exception type number, and its message falls back to the type
                                // name when the exception has none.
                                if (chaynsCallProgressType == BleLockActionCall.BleLockActionResult.ProgressType.ERROR) {
                                    DeviceException deviceException = progress.getDeviceException();
                                    if (deviceException != null)
                                        chaynsCallException = new BleLockActionCall.BleLockActionResult.BleLockException(deviceException.getExceptionType().getNumVal(), deviceException.getMessage() != null ? deviceException.getMessage() : deviceException.getExceptionType().toString());
                                }

                                // Each handled event produces one result holding the lock infos,
                                // the connection flag and the mapped progress type.
                                callback.callback(new BleLockActionCall.BleLockActionResult(deviceDataList, isConnected, chaynsCallProgressType, chaynsCallException));
                            } catch (Exception e) {
                                returnErrorCallback(callback, new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.UNHANDLED_EXCEPTION.getNumVal(), "exception in chaynsCall progress update: " + e.getMessage()));
                            }
                        });
                    }
                });
            } else {
                String errorMsg = "either lockId or lockName must be set.";
                returnErrorCallback(callback, new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.INVALID_PARAMETER.getNumVal(), errorMsg));
            }
        } catch (Exception e) {
            // Catches only exceptions thrown synchronously on the calling thread; work on the
            // request thread or inside the progress listener reports through its own catch blocks.
            returnErrorCallback(callback, new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.UNHANDLED_EXCEPTION.getNumVal(), "exception in chaynsCall: " + e.getMessage()));
        }
    }

    /**
     * Maps the backend's device type code to a library module and returns null for unknown codes.
     */
    private ModuleType getModuleTypeByDeviceType(int deviceType) {
        ModuleType moduleType;
        switch (deviceType) {
            case ChaynsBleLockFactoryV2.DEVICE_TYPE__OMNI_CABINET_LOCK:
            case ChaynsBleLockFactoryV2.DEVICE_TYPE__OMNI_BICYCLE_CABLE_LOCK:
            case ChaynsBleLockFactoryV2.DEVICE_TYPE__OMNI_BICYCLE_FRAME_LOCK:
                moduleType = ModuleType.Omni;
                break;
            case ChaynsBleLockFactoryV2.DEVICE_TYPE__PSLOCK:
                moduleType = ModuleType.PsLock;
                break;
            default:
                moduleType = null;
                // invalid device type
        }
        return moduleType;
    }

    /**
     * Works like the device type mapping, but for the multi-search type the caller chose.
     */
    private ModuleType getModuleTypeByMultiSearchType(int multiSearchType) {
        ModuleType moduleType;
        switch (multiSearchType) {
            case ChaynsBleLockFactoryV2.MULTI_SEARCH_TYPE__OMNI:
                moduleType = ModuleType.Omni;
                break;
            case ChaynsBleLockFactoryV2.MULTI_SEARCH_TYPE__PSLOCK:
                moduleType = ModuleType.PsLock;
                break;
            default:
                moduleType = null;
                // invalid multi search type
        }
        return moduleType;
    }

    /**
     * Returns true only for PsLock and Omni; null or any other module is rejected.
     */
    private boolean isBleLockModule(ModuleType moduleType) {
        if (moduleType == null)
            return false;

        if (moduleType == ModuleType.PsLock || moduleType == ModuleType.Omni) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Error results carry no lock infos and a null connection flag, so receivers must read the
     * exception rather than those fields.
     */
    private void returnErrorCallback(Callback<BleLockActionCall.BleLockActionResult> callback, BleLockActionCall.BleLockActionResult.BleLockException ex) {
        callback.callback(new BleLockActionCall.BleLockActionResult(null, null, BleLockActionCall.BleLockActionResult.ProgressType.ERROR, ex));
    }

    /**
     * The booking holds the lock id and name as given, one of which may be empty, plus the web
     * token read at call time; the remaining arguments are fixed values.
     */
    private DeviceBooking getBleLockModuleBooking(String lockId, String lockName) {
        return new DeviceBooking("1", lockId, lockName, LoginManager.getInstance().getWebToken(), 1L, 2L);
    }

    /**
     * Returns null for modules other than PsLock and Omni, and the caller treats null and an empty
     * array the same way.
     */
    private DeviceAction[] getDeviceActions(String unlockKey, String adminCode, Boolean unlock, Boolean disconnect, Boolean isMultiSearch, ModuleType moduleType) {
        if (isMultiSearch) {
            // multi device search: a single action without key
            return new DeviceAction[]{new DeviceAction(0, (String) null)};
        }

        List<DeviceAction> actions;
        if (moduleType == ModuleType.PsLock) {
            actions = getPsLockModuleActions(unlockKey, adminCode, unlock, disconnect);
        } else if (moduleType == ModuleType.Omni) {
            actions = getOmniLockModuleActions(unlockKey, adminCode, unlock, disconnect);
        } else {
            actions = null;
        }

        // Keeps the list's order in the array, which is the order in which the actions are handed
        // to DeviceCommand.
        return actions != null ? actions.toArray(new DeviceAction[0]) : null;
    }

    /**
     * Builds at most two actions: lock/unlock when both a key and the flag are present, then the
     * action with id 2 when disconnect is requested.
     */
    private List<DeviceAction> getPsLockModuleActions(String unlockKey, String adminCode, Boolean unlock, Boolean disconnect) {
        List<DeviceAction> actions = new ArrayList<>();

        if (unlockKey != null && unlock != null) {
            // The second argument is 0 when unlock is true and 1 otherwise, and the unlock key is
            // attached.
            actions.add(new DeviceAction(PsLockModule.ACTION_LOCK_UNLOCK, unlock ? 0 : 1, unlockKey));
        }

        if (disconnect != null && disconnect) {
            actions.add(new DeviceAction(2, 1));
        }

        return actions;
    }

    /**
     * Builds up to four actions in fixed order: authenticate with the unlock key, unlock, set the
     * admin key, then the action with id 2 when disconnect is true. Unlike PsLock, unlock false
     * adds no action here.
     */
    private List<DeviceAction> getOmniLockModuleActions(String unlockKey, String adminCode, Boolean unlock, Boolean disconnect) {
        List<DeviceAction> actions = new ArrayList<>();

        if (unlockKey != null) {
            actions.add(new DeviceAction(OmniModule.ACTION_AUTHENTICATE, unlockKey));
        }

        if (unlock != null && unlock) {
            actions.add(new DeviceAction(OmniModule.ACTION_UNLOCK, 0));
        }

        // adminCode comes from newUnlockKey, so the set-key action is added whenever the response
        // held one, whether or not setUnlockKey was requested.
        if (adminCode != null) {
            actions.add(new DeviceAction(OmniModule.ACTION_SET_KEY, adminCode));
        }

        if (disconnect != null && disconnect) {
            actions.add(new DeviceAction(2, 1));
        }

        return actions;
    }

    /**
     * Builds the lock info from the device's name, MAC and module state. It returns null when the
     * state is missing or the module is neither PsLock nor Omni, and the caller then drops the
     * device from the result list.
     */
    private BleLockActionCall.BleLockInfos parseDeviceData(ModuleType moduleType, Device device) {
        if (device == null) return null;
        BleLockActionCall.BleLockInfos deviceData = new BleLockActionCall.BleLockInfos();
        deviceData.setLockName(device.getName());
        deviceData.setLockId(device.getMac());
        if (moduleType == ModuleType.PsLock) {
            // The cast assumes the state object matches the module; a mismatch throws
            // ClassCastException, which the progress listener catches.
            PsLockData psLockData = (PsLockData) device.getData();
            if (psLockData == null) return null;

            deviceData.setUnlocked(psLockData.isUnlocked());
            deviceData.setBatVal(psLockData.getBatVal());
            deviceData.setUnlockDuration(psLockData.getUnlockDuration());
            // The door flag is optional. When it is present, the thing counts as locked while the
            // door is closed; for example, isDoorOpened false gives thingLocked true.
            if (psLockData.isDoorOpened() != null) {
                deviceData.setThingLocked(!psLockData.isDoorOpened());
            }
            return deviceData;
        } else if (moduleType == ModuleType.Omni) {
            // Omni state adds auth, battery voltage, firmware and mode details that PsLock does
            // not provide.
            OmniData omniData = (OmniData) device.getData();
            if (omniData == null) return null;

            deviceData.setAuthOk(omniData.isAuthOk());
            deviceData.setUnlocked(omniData.isUnlocked());
            deviceData.setBatVal(omniData.getBatVal());
            deviceData.setBatVoltage(omniData.getBatVoltage());
            deviceData.setVendorLockType(omniData.getDeviceType());
            deviceData.setErrorCode(omniData.getErrorCode());
            deviceData.setAutoUnlockOnLowBattery(omniData.getAutoUnlockOnLowBattery());
            deviceData.setFirmwareVersion(omniData.getVersion());
            deviceData.setRevision(omniData.getRevision());
            deviceData.setUnlockModeBleOnly(omniData.getUnlockModeBleOnly());
            deviceData.setAntiTheftModeAuto(omniData.getAntiTheftModeAuto());
            return deviceData;
        }
        return null;
    }

    /**
     * Builds <base>id/<lockId>/open plus the query string, where the base is the
     * PREF_LOCK_BACKEND_URL preference or a built-in default, and lockId is appended as given.
     */
    private static String getAuthUrlByLockId(String lockId, int lockType, boolean setUnlockKey) {
        return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCK_BACKEND_URL", "https://api.lockbackend.example/RemoteLockBackend/v1.0/lock/") + "id/" + lockId + "/open" + getAuthQueryParameter(lockType, setUnlockKey);
    }

    /**
     * Same as the id form but with the name/ segment; for example, lock name "L1" gives base +
     * "name/L1/open".
     */
    private static String getAuthUrlByLockName(String lockName, int lockType, boolean setUnlockKey) {
        return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCK_BACKEND_URL", "https://api.lockbackend.example/RemoteLockBackend/v1.0/lock/") + "name/" + lockName + "/open" + getAuthQueryParameter(lockType, setUnlockKey);
    }

    /**
     * Starts with "?" and returns "" when nothing was appended. lockType 1 with setUnlockKey true
     * gives "?lockType=1&setUnlockKey=true", lockType 0 with true gives "?setUnlockKey=true", and
     * lockType 0 with false gives "".
     */
    private static String getAuthQueryParameter(int lockType, boolean setUnlockKey) {
        String params = "?";
        if (lockType != LOCK_TYPE__BOTH) {
            params = params + "lockType=" + lockType;
        }

        if (setUnlockKey) {
            // Adds the separator only when lockType was already written, that is, when the string
            // is longer than the bare "?".
            if (params.length() > 1) params = params + "&";
            params = params + "setUnlockKey=" + setUnlockKey;
        }

        return params.length() > 1 ? params : "";
    }

    /**
     * Chooses the URL by lockId first, then by lockName. When both are empty it reports a
     * multi-search synchronously with no network call; otherwise it posts the request body to the
     * backend on a new thread and reports onResponseReceived or onError from that thread.
     */
    private void requestUnlockKey(final String lockId, final String lockName, final int lockType, final boolean setUnlockKey, final String requestBody, final RemoteLockAuthResponse.Callback callback) {
        // The three branches cover every case, so authUrl is always set by the time the thread
        // starts.
        String authUrl_ = "";
        if (!isNullOrEmpty(lockId)) {
            authUrl_ = getAuthUrlByLockId(lockId, lockType, setUnlockKey);
        } else if (!isNullOrEmpty(lockName)) {
            authUrl_ = getAuthUrlByLockName(lockName, lockType, setUnlockKey);
        } else if (isMultiDeviceSearch(lockId, lockName)) {
            callback.onResponseReceived(true, null);
            return;
        }

        final String authUrl = authUrl_;
        // Network work runs off the caller's thread because future.get below blocks for up to 15
        // seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMsg = "";
                long startTime = System.currentTimeMillis();
                try {
                    // Gives this new thread a Looper. Looper.prepare may be called only once per
                    // thread, which holds here because each request gets a fresh thread.
                    Looper.prepare();

                    // The app's one Volley queue is shared by all requests.
                    RequestQueue queue = SlitteApp.getRequestQueue();
                    // The future serves as both the success listener and the error listener, so
                    // get() either returns the JSON response or throws an ExecutionException that
                    // wraps the VolleyError.
                    RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    // A null body is sent as an empty JSON object, and an unparsable body throws
                    // JSONException, which is reported as INVALID_PARAMETER.
                    JSONObject jsonObject = requestBody != null ? new JSONObject(requestBody) : new JSONObject();
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, authUrl, jsonObject, future, future) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            // set here the bearer token
                            String authHeader = "Bearer " + LoginManager.getInstance().getWebToken();
                            params.put("Authorization", authHeader);
                            return params;
                        }
                    };
                    queue.add(request);

                    // A timeout throws TimeoutException, which falls to the generic catch and is
                    // reported as AUTHENTICATE_ERROR with an empty message.
                    JSONObject response = future.get(15_000, TimeUnit.MILLISECONDS);
                    // Converts the org.json response to a Gson JsonElement so it can be mapped
                    // onto RemoteLockAuthResponse.
                    JsonElement jsonElement = BaseUtil.gson.fromJson(response.toString(), JsonElement.class);
                    RemoteLockAuthResponse remoteLockAuthResponse = BaseUtil.gson.fromJson(jsonElement, RemoteLockAuthResponse.class);
                    if (remoteLockAuthResponse == null) {
                        Log.w(TAG, "no auth response received");
                        errorMsg = "";
                        callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.getNumVal(), errorMsg));
                        return;
                    }

                    long execTime = System.currentTimeMillis() - startTime;
                    String logStr = "execTime:  " + execTime + " ms, RemoteLockAuthResponse: " + remoteLockAuthResponse.toString();
                    LogUtil.d(TAG, logStr);
                    // This call runs the whole response handling and starts the BLE command on
                    // this thread. Any exception it throws reaches the generic catch below and is
                    // reported as AUTHENTICATE_ERROR.
                    callback.onResponseReceived(false, remoteLockAuthResponse);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    int httpStatusCode = -1;
                    // Only a VolleyError that carries an HTTP response gets a status-specific
                    // error; any other cause falls through with httpStatusCode -1.
                    if (cause != null && VolleyError.class.isAssignableFrom(cause.getClass())) {
                        VolleyError ve = (VolleyError) cause;
                        if (ve.networkResponse != null) {
                            String errorMsg_ = null;
                            httpStatusCode = ve.networkResponse.statusCode;
                            try {
                                // The response body, decoded with the platform default charset,
                                // becomes the error message when it is available.
                                String errorMsg1 = new String(ve.networkResponse.data);
                                errorMsg_ = errorMsg1;
                            } catch (Exception ie) {
                                LogUtil.w(TAG, ie, "failed to parse errorMsg");
                            }

                            // Order matters: 401, 403 and 409 are tested before the general
                            // 400–499 range, which would otherwise catch them. For example, 404
                            // with no body gives "client error (httpStatus:404)", and 500 matches
                            // no branch and falls through to the generic error below.
                            if (httpStatusCode == 401 || httpStatusCode == 403) {
                                LogUtil.w(TAG, "remoteLock, unauthorized (httpStatus: " + httpStatusCode + ")");
                                errorMsg = errorMsg_ != null ? errorMsg_ : errorMsg;
                                callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.UNAUTHORIZED.getNumVal(), errorMsg));
                                return;
                            } else if (httpStatusCode == HttpURLConnection.HTTP_CONFLICT) {
                                LogUtil.w(TAG, "remoteLock, conflict (httpStatus: " + httpStatusCode + ")");
                                errorMsg = errorMsg_ != null ? errorMsg_ : "conflict (409)";
                                callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.getNumVal(), errorMsg));
                                return;
                            } else if (httpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST && httpStatusCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                LogUtil.w(TAG, "remoteLock, client error (httpStatus: " + httpStatusCode + ")");
                                errorMsg = errorMsg_ != null ? errorMsg_ : "client error (httpStatus:" + httpStatusCode + ")";
                                callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.getNumVal(), errorMsg));
                                return;
                            } else if (httpStatusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                                Log.e(TAG, "remoteLock, server is unavailable (can't exec auth)");
                                errorMsg = "service unavailable (503)";
                                callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.getNumVal(), errorMsg));
                                return;
                            }
                        }
                    }

                    // Reached for non-HTTP failures and for statuses no branch handles, such as
                    // 500 or 502. The caller sees only AUTHENTICATE_ERROR with an empty message,
                    // and the status goes to the log.
                    long execTime = System.currentTimeMillis() - startTime;
                    String debugMsg = "execTime:  " + execTime + " ms: , httpStatusCode: " + httpStatusCode;
                    Log.w(TAG, e, "authenticateUser error , executionException", LogUtil.createLogData(debugMsg));
                    callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.getNumVal(), ""));
                } catch (JSONException e) {
                    long execTime = System.currentTimeMillis() - startTime;
                    String debugMsg = "execTime:  " + execTime + " ms";
                    Log.w(TAG, e, "invalid json body required", LogUtil.createLogData(debugMsg));
                    callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.INVALID_PARAMETER.getNumVal(), ""));
                } catch (Exception e) {
                    long execTime = System.currentTimeMillis() - startTime;
                    String debugMsg = "execTime:  " + execTime + " ms";
                    Log.w(TAG, e, "authenticateUser error", LogUtil.createLogData(debugMsg));
                    callback.onError(new BleLockActionCall.BleLockActionResult.BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.getNumVal(), ""));
                }
            }
        }).start();
    }

    /**
     * Treats null and "" the same way.
     */
    private static boolean isNullOrEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when both identifiers are null or empty.
     */
    private static boolean isMultiDeviceSearch(String lockId, final String lockName) {
        return (isNullOrEmpty(lockId) && isNullOrEmpty(lockName));
    }
}
