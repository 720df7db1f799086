/*
 * Records one progress event from a device operation. It holds the module type, the progress type,
 * the active action, the scan results, the device, its key and any exception. Gson turns it into
 * compact JSON for a string form or pretty JSON for LogData, using the @SerializedName field
 * names.
 */
package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.Authentication.DeviceKey;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.utilities.logger.LogData;

import java.util.List;

public class DeviceProgress {
    // Module type of the callback (like PsLock, Nbrato, ...)
    @SerializedName("moduleType")
    private ModuleType moduleType;
    // The progress type which happened (like Success, Failed, ...)
    @SerializedName("progressType")
    private ProgressType progressType;
    // Action that was in control during the progress calling.
    @SerializedName("currentAction")
    private DeviceAction currentAction;
    /**
     * Final and without a setter, so the scan result list is fixed at construction, unlike the
     * other fields.
     */
    @SerializedName("scanResult")
    private final List<Device> scanResult;
    @SerializedName("device")
    private Device device;
    @SerializedName("key")
    private DeviceKey key;
    @SerializedName("deviceException")
    private DeviceException deviceException;

    /**
     * Stores all seven arguments as given, with no checks.
     */
    public DeviceProgress(ModuleType moduleType, ProgressType progressType, DeviceAction currentAction, List<Device> scanResult, Device d, DeviceKey key, DeviceException deviceException) {
        this.moduleType = moduleType;
        this.progressType = progressType;
        this.currentAction = currentAction;
        this.scanResult = scanResult;
        this.device = d;
        this.key = key;
        this.deviceException = deviceException;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public List<Device> getScanResult() {
        return scanResult;
    }

    public DeviceException getDeviceException() {
        return deviceException;
    }

    public void setDeviceException(DeviceException deviceException) {
        this.deviceException = deviceException;
    }

    /**
     * Compact JSON from the shared BaseUtil.gson instance.
     */
    public String getDeviceProgressAsString() {
        return BaseUtil.gson.toJson(this);
    }

    public DeviceAction getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(DeviceAction currentAction) {
        this.currentAction = currentAction;
    }

    /**
     * Pretty-printed JSON stored under the key "device_progress".
     */
    public LogData getLogData() {
        LogData ld = new LogData();
        ld.add("device_progress", BaseUtil.toPrettyJson(this));
        return ld;
    }

    public DeviceKey getKey() {
        return key;
    }

    public void setKey(DeviceKey key) {
        this.key = key;
    }
}
