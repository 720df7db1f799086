package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a DeviceCommand; type and value come from JSON, while the transient fields track
 * execution progress and are never serialized.
 */
public class DeviceAction {

    @SerializedName("type")
    protected final Integer type;

    @SerializedName("value")
    protected final Integer value; // optional (if no value is set, take default one)

    @SerializedName("stringValue")
    protected final String stringValue; // optional (extra string value only used for specific actions)

    /*
     * runtime state of the action execution, not serialized
     */
    private transient List<Integer> bleCommandIds = null;
    private transient int currentBleCommandIndex = 0;
    private transient String remainingStringValue = null;
    private transient boolean actionResponseReceived = false;
    private transient boolean actionExecuteCallbackReceived = false;
    private transient int tryCount = 0; // transient so not part of json
    private transient boolean tryAgain = false;
    private transient boolean executed = false;
    /**
     * Guards the response, callback, retry and try-count flags, which can be set from different
     * threads.
     */
    private final transient Object syncFinishedAction = new Object();

    private static final String TAG = BaseUtil.createTag(DeviceAction.class);
    public static final int maxTryCount = 3;

    public DeviceAction() {
        type = null;
        value = null;
        stringValue = null;
    }

    public DeviceAction(Integer type, Integer value) {
        this.type = type;
        this.value = value;
        this.stringValue = null;
    }

    public DeviceAction(Integer type, Integer value, String stringValue) {
        this.type = type;
        this.value = value;
        this.stringValue = stringValue;
    }

    public DeviceAction(Integer type, String stringValue) {
        this.type = type;
        this.value = null;
        this.stringValue = stringValue;
    }

    public Integer getValue() {
        // A missing value is reported as -1 so callers can fall back to a default.
        return (value == null) ? -1 : value;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The id list is resolved once through the module and cached, so later calls return the same
     * list even if the module would answer differently.
     */
    public List<Integer> getBleCommandsIds(DeviceControlModule deviceControlModule) {
        if (bleCommandIds != null) {
            return bleCommandIds;
        } else if (type == null) {
            // Without a type there is nothing to resolve; an empty list is returned and not
            // cached.
            return new ArrayList<>();
        } else {
            bleCommandIds=deviceControlModule.getNecessaryBleCommandIds(this);
            return bleCommandIds;
        }
    }

    public int getCurrentBleCommandId(DeviceControlModule deviceControlModule) {
        List<Integer> bleCommandIds = getBleCommandsIds(deviceControlModule);
        // Once the index is past the end, or the list is empty, -1 is returned instead of
        // throwing.
        if (this.currentBleCommandIndex < 0 || this.currentBleCommandIndex >= bleCommandIds.size()) {
            return -1;
        }
        return bleCommandIds.get(this.currentBleCommandIndex);
    }

    public boolean switchToNextBleCommandId(DeviceControlModule deviceControlModule) {
        List<Integer> bleCommandIds = getBleCommandsIds(deviceControlModule);
        if (bleCommandIds == null)
            return false;

        // Stops at the last id, so the index never moves beyond size - 1; false tells the caller
        // no further command is left.
        if (this.currentBleCommandIndex < bleCommandIds.size() - 1) {
            this.currentBleCommandIndex++;
            return true;
        }

        return false;
    }

    public int getCurrentBleCommandIndex() {
        return this.currentBleCommandIndex;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * This string value can get shortened directly to "not execute already executed part twice"
     *
     * @return String the remaining string value
     */
    public String getRemainingStringValue() {
        // Initialised lazily from stringValue, so the first read returns the full string.
        if (remainingStringValue == null) remainingStringValue = stringValue;
        return remainingStringValue;
    }

    /**
     * @param numChars number of chars that were already executed, so that shortened message can be
     *                 written
     */
    public void removeCharsFromStringVal(int numChars) {
        if (remainingStringValue == null) {
            remainingStringValue = stringValue;
        }

        // Nothing to shorten when the action has no string value.
        if (remainingStringValue == null) return;

        // A count longer than the remaining text is ignored, leaving the string unchanged rather
        // than throwing.
        if (numChars > remainingStringValue.length()) {
            return;
        }

        // For example, "HELLO" with numChars 2 leaves "LLO" for the next write.
        remainingStringValue = remainingStringValue.substring(numChars);
    }

    /**
     * This method can be used to perform no intermediate ble commands and
     * instead set the BleCommandIndex to the end
     */
    public void setLastBleCommandIndex(DeviceControlModule deviceControlModule) {
        // With an empty id list this sets the index to -1.
        this.currentBleCommandIndex = getBleCommandsIds(deviceControlModule).size() - 1;
    }

    /**
     * @return true if all ble responses were received, including also the completed callbacks for all action steps
     * in this action
     */
    public boolean isCompletelyFinished() {
        synchronized (syncFinishedAction) {
            return actionResponseReceived && actionExecuteCallbackReceived;
        }
    }

    public boolean isActionExecuteCallbackReceived() {
        synchronized (syncFinishedAction) {
            return actionExecuteCallbackReceived;
        }
    }

    /**
     * Marks whether the execute callback for this action was received.
     * isCompletelyFinished() uses this flag to know when the action is really done
     * @param executeCallbackReceived parameter to set
     */
    public void setActionExecuteCallbackReceived(boolean executeCallbackReceived) {
        synchronized (syncFinishedAction) {
            actionExecuteCallbackReceived = executeCallbackReceived;
        }
    }

    public boolean isActionResponseReceived() {
        synchronized (syncFinishedAction) {
            return actionResponseReceived;
        }
    }

    /**
     * Both flags are written under one lock so readers never see a response without its matching
     * retry decision.
     */
    public void setActionResponseReceived(boolean responseReceived, boolean tryAgain) {
        synchronized (syncFinishedAction) {
            actionResponseReceived = responseReceived;
            this.tryAgain = tryAgain;
        }
    }

    /**
     * Clears the completion and retry flags so the action can run again; tryCount and the command
     * index are kept.
     */
    public void resetFinished() {
        synchronized (syncFinishedAction) {
            this.tryAgain = false;
            this.executed = false;
            this.actionResponseReceived = false;
            this.actionExecuteCallbackReceived = false;
        }
    }

    /**
     * Returns false once maxTryCount (3) attempts are counted, so retries are bounded per action.
     */
    public boolean increaseTryCount() {
        synchronized (syncFinishedAction) {
            // only increase try counter if tried less than three times
            if (this.tryCount < maxTryCount) {
                this.tryCount++;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Unlike the other flags, executed and tryAgain are read and written without the lock.
     */
    public void setIsExecuted() {
        this.executed = true;
    }

    public int getTryCount() {
        synchronized (syncFinishedAction) {
            return tryCount;
        }
    }

    public boolean isTryAgain() {
        return this.tryAgain;
    }

    public boolean isExecuted() {
        return this.executed;
    }
}
