/*
 * Keeps one process-wide registry of device control modules, with at most one module per
 * ModuleType, and routes commands and permission requests to them. getInstance creates the
 * registry on its first call and ignores its arguments after that. Modules are registered with
 * addModule and found by type in getModule and executeCommand. The permission helpers merge every
 * module's required permissions into one runtime request and remember its request code so results
 * can be matched later. Connection and data progress reported by modules is passed on to the
 * current DeviceConnectionReceiver.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceCommandCallback;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlApp {

    private static final String TAG = BaseUtil.createTag(DeviceControlApp.class);
    /**
     * Lock that guards both creating and reading the singleton, so two threads calling getInstance
     * at once get the same instance.
     */
    private static final Object syncInstance = new Object();
    private static DeviceControlApp deviceControlApp = null;
    protected final Context appContext;
    protected DeviceConnectionReceiver connectionReceiver;
    private final List<DeviceControlModule> deviceControlModules;
    /**
     * Request code of the last requestAllModulePermissions call. It is 0 until then, so
     * isPermissionResult(0) already matches before any request has been made.
     */
    private int requestPermissionCode = 0;
    /**
     * Guards deviceControlModules for addModule, getModule, getAllRequiredPermissions and
     * allModulePermissionGranted.
     */
    private final Object syncModules = new Object();


    private DeviceControlApp(Context context, DeviceConnectionReceiver connectionReceiver) {
        this.appContext = context;
        this.connectionReceiver = connectionReceiver;
        this.deviceControlModules = new ArrayList<>();
        LogUtil.d(TAG, "deviceControlApp initialized");
    }


    /**
     * The context and receiver are used only on the first call. Later calls return the existing
     * instance unchanged, so the receiver can only be replaced through
     * setDeviceConnectionReceiver.
     */
    public static DeviceControlApp getInstance(Context context, DeviceConnectionReceiver connectionReceiver) {
        DeviceControlApp tmp;
        synchronized (syncInstance) {
            if (deviceControlApp == null) {
                deviceControlApp = new DeviceControlApp(context, connectionReceiver);
            }
            tmp = deviceControlApp;
        }
        return tmp;
    }

    public void setDeviceConnectionReceiver(DeviceConnectionReceiver deviceConnectionReceiver) {
        this.connectionReceiver = deviceConnectionReceiver;
    }

    public void destroy() {
        for (DeviceControlModule deviceControlModule : this.deviceControlModules) {
            deviceControlModule.destroy();
        }
    }

    /**
     * Linear search that returns the first module whose type matches, or null when no module of
     * that type is registered.
     */
    public DeviceControlModule getModule(ModuleType moduleType) {
        synchronized (syncModules) {
            for (DeviceControlModule module : deviceControlModules) {
                if (module.getModuleType() == moduleType) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Null modules are ignored, and a module whose type is already registered is dropped without
     * notice. The first module added for a type therefore wins, and a second module of the same
     * type never replaces it.
     */
    public void addModule(DeviceControlModule module) {
        if (module == null) {
            return;
        }
        synchronized (syncModules) {
            for (DeviceControlModule deviceControlModule : deviceControlModules) {
                if (deviceControlModule == null) {
                    continue;
                }
                if (deviceControlModule.getModuleType() == module.getModuleType()) {
                    return;
                }
            }
            deviceControlModules.add(module);
        }
    }

    // --------------------------------------------------------------------
    // Method Group: Permission handling
    // --------------------------------------------------------------------

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Permissions keep module registration order and the order of their first occurrence. A
     * permission needed by several modules appears once, and with no modules the result is an
     * empty array.
     */
    public String[] getAllRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        synchronized (syncModules) {
            for (int i = 0; i < deviceControlModules.size(); i++) {
                String[] modulePermissions = deviceControlModules.get(i).getRequiredPermissions();
                for (int j = 0; j < modulePermissions.length; j++) {
                    String permission = modulePermissions[j];
                    if (!permissions.contains(permission)) {
                        permissions.add(permission);
                    }
                }
            }
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * The code is stored before the request so a result that arrives later can be matched by
     * isPermissionResult. A true return only means the request was issued, not that it was
     * granted; any exception is logged with the SDK level and gives false.
     */
    public boolean requestAllModulePermissions(Activity activity, int requestPermissionCode) {
        try {
            this.requestPermissionCode = requestPermissionCode;
            ActivityCompat.requestPermissions(activity, getAllRequiredPermissions(), requestPermissionCode);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, e, "requestPermissions - Exception", LogUtil.createLogData("sdk version: " + Build.VERSION.SDK_INT));
            return false;
        }
    }

    /**
     * Also returns true when no module is registered, because the loop never runs.
     */
    public boolean allModulePermissionGranted() {
        synchronized (syncModules) {
            for (DeviceControlModule module : deviceControlModules) {
                if (!module.allPermissionGranted()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isPermissionResult(int requestCode) {
        return requestCode == this.requestPermissionCode;
    }

    /**
     * Dispatches to the first registered module with the command's module type. A missing
     * callback, a missing command or no matching module only logs a warning, and the callback is
     * never invoked.
     */
    public void executeCommand(DeviceCommand cmd, DeviceCommandCallback callback) {
        if (callback == null) {
            LogUtil.w(TAG, "executeCommand, no callback provided");
            return;
        }
        if (cmd == null) {
            LogUtil.w(TAG, "executeCommand, no cmd provided");
            return;
        }
        for (DeviceControlModule module : deviceControlModules) {
            if (module.getModuleType() == cmd.getModuleType()) {
                module.executeCommand(cmd, callback);
                return;
            }
        }
        LogUtil.w(TAG, "executeCommand, module with type " + cmd.getModuleType() + " not found");
    }

    /**
     * Called by modules and forwarded directly, so a receiver must be set before any module
     * reports progress.
     */
    void onConnectionStateChanged(DeviceProgress progress) {
        connectionReceiver.onConnectionStateChanged(progress);
    }

    void onDataChanged(DeviceProgress progress) {
        connectionReceiver.onDataChanged(progress);
    }

    /**
     * Fixed values; no build data is read.
     */
    public static int getVersionCode() {
        return 45;
    }

    public static String getVersionName() {
        return "0.4.5";
    }
}
