/*
 * Carries the per-command timeouts, the pause between actions, scan and match modes, the queue
 * limit and a forced-authentication flag. Setters for timeouts, queue size and modes reject
 * non-positive or null values, log a warning and keep the old value. The constructor stores its
 * arguments unchecked, so isValid is the only check on constructed values. DeviceCommandBundle
 * reads actionPauseMs to pause between actions, and getLogData serializes all fields for logging.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.annotations.Expose;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.LogData;

/**
 * Settings to customize a command
 */
public class DeviceCommandSettings {
    private static final String TAG = BaseUtil.createTag(DeviceCommandSettings.class);

    @Expose
    private int authenticateTimeoutMs;
    @Expose
    private int scanTimeoutMs;
    @Expose
    private int connectTimeoutMs;
    @Expose
    private int actionTimeoutMs;
    /**
     * DeviceCommandBundle sleeps this long before each next action; zero or negative means no
     * pause.
     */
    @Expose
    private int actionPauseMs;
    @Expose
    private BleScanMode scanMode;
    @Expose
    private BleMatchMode matchMode;
    @Expose
    private int maxCommandQueueSize;
    @Expose
    private boolean forceAuthentificationRequest;


    // ----------------------- Constructor -----------------------------------------------------------------------


    public DeviceCommandSettings(int authenticateTimeoutMs,
                                 int scanTimeoutMs,
                                 int connectTimeoutMs,
                                 int actionTimeoutMs,
                                 int actionPauseMs,
                                 BleScanMode scanMode,
                                 BleMatchMode matchMode,
                                 int maxCommandQueueSize,
                                 boolean forceAuthentificationRequest) {
        // No validation here: for example, scanTimeoutMs 0 is stored, and isValid then returns
        // false.
        this.authenticateTimeoutMs = authenticateTimeoutMs;
        this.scanTimeoutMs = scanTimeoutMs;
        this.connectTimeoutMs = connectTimeoutMs;
        this.actionTimeoutMs = actionTimeoutMs;
        this.actionPauseMs = actionPauseMs;
        this.scanMode = scanMode;
        this.matchMode = matchMode;
        this.maxCommandQueueSize = maxCommandQueueSize;
        this.forceAuthentificationRequest = forceAuthentificationRequest;
    }


    // ----------------------- Getter/Setter -----------------------------------------------------------------------


    public int getScanTimeoutMs() {
        return scanTimeoutMs;
    }

    public void setScanTimeoutMs(int scanTimeoutMs) {
        // A non-positive value is rejected: setScanTimeoutMs(0) logs a warning and keeps the
        // previous timeout. The other numeric setters follow the same rule.
        if (scanTimeoutMs > 0) {
            this.scanTimeoutMs = scanTimeoutMs;
            LogUtil.d(TAG, "setScanTimeoutMs: " + scanTimeoutMs);
        } else {
            LogUtil.w(TAG, "setScanTimeoutMs, invalid value: " + scanTimeoutMs);
        }
    }

    public int getActionTimeoutMs() {
        return actionTimeoutMs;
    }

    public void setActionTimeoutMs(int actionTimeoutMs) {
        if (actionTimeoutMs > 0) {
            this.actionTimeoutMs = actionTimeoutMs;
            LogUtil.d(TAG, "setActionTimeoutMs: " + actionTimeoutMs);
        } else {
            LogUtil.w(TAG, "setActionTimeoutMs, invalid value: " + actionTimeoutMs);
        }
    }

    public BleMatchMode getMatchMode() {
        return matchMode;
    }

    public void setMatchMode(BleMatchMode matchMode) {
        // Null is rejected with a warning and the previous mode stays; setScanMode works the same
        // way.
        if (matchMode != null) {
            this.matchMode = matchMode;
            LogUtil.d(TAG, "setMatchMode: " + matchMode.toString());
        } else {
            LogUtil.w(TAG, "setMatchMode, invalid value: null");
        }
    }

    public BleScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(BleScanMode scanMode) {
        if (scanMode != null) {
            this.scanMode = scanMode;
            LogUtil.d(TAG, "setScanMode: " + scanMode.toString());
        } else {
            LogUtil.w(TAG, "setScanMode, invalid value: null");
        }
    }

    public int getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public void setConnectTimeoutMs(int connectTimeoutMs) {
        if (connectTimeoutMs > 0) {
            this.connectTimeoutMs = connectTimeoutMs;
            LogUtil.d(TAG, "setConnectTimeoutMs: " + connectTimeoutMs);
        } else {
            LogUtil.w(TAG, "setConnectTimeoutMs, invalid value: " + connectTimeoutMs);
        }
    }

    public int getMaxCommandQueueSize() {
        return maxCommandQueueSize;
    }

    public void setMaxCommandQueueSize(int maxCommandQueueSize) {
        if (maxCommandQueueSize > 0) {
            this.maxCommandQueueSize = maxCommandQueueSize;
            LogUtil.d(TAG, "setMaxCommandQueueSize: " + maxCommandQueueSize);
        } else {
            LogUtil.w(TAG, "setMaxCommandQueueSize, invalid value: " + maxCommandQueueSize);
        }
    }

    public int getAuthenticateTimeoutMs() {
        return authenticateTimeoutMs;
    }

    public void setAuthenticateTimeoutMs(int authenticateTimeoutMs) {
        if (authenticateTimeoutMs > 0) {
            this.authenticateTimeoutMs = authenticateTimeoutMs;
            LogUtil.d(TAG, "setAuthenticateTimeoutMs: " + authenticateTimeoutMs);
        } else {
            LogUtil.w(TAG, "setAuthenticateTimeoutMs, invalid value: " + authenticateTimeoutMs);
        }
    }

    public boolean isForceAuthentificationRequest() {
        return forceAuthentificationRequest;
    }

    public void setForceAuthentificationRequest(boolean forceAuthentificationRequest) {
        // Any value is accepted; the change is logged at debug level.
        this.forceAuthentificationRequest = forceAuthentificationRequest;
        LogUtil.d(TAG, "setForceAuthentificationRequest: " + forceAuthentificationRequest);
    }


    // ----------------------- Further Methods -----------------------------------------------------------------------

    public LogData getLogData() {
        LogData logData = new LogData();
        // The whole object, not only the timeouts, goes into the log entry under one key.
        logData.add("command_settings", BaseUtil.toPrettyJson(this));
        return logData;
    }

    public boolean isValid() {
        // Only the four timeouts and the queue size must be positive. The modes, the pause and the
        // flag are not checked, so a null scanMode from the constructor still counts as valid.
        return (authenticateTimeoutMs > 0 && scanTimeoutMs > 0 && connectTimeoutMs > 0 && actionTimeoutMs > 0 && maxCommandQueueSize > 0);
    }

    public int getActionPauseMs() {
        return actionPauseMs;
    }

    public void setActionPauseMs(int actionPauseMs) {
        // Unlike the other setters, this one neither validates nor logs; a negative value is
        // stored, and DeviceCommandBundle treats it as no pause.
        this.actionPauseMs = actionPauseMs;
    }
}
