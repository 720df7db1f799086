package com.renrivo.labs.pslocklibrary.PsLockState;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;

/**
 * State of a PsLock, read from its answer to a command:
 * [command id, status, unlocked, battery %, unlock duration s (2 bytes, big endian), door].
 * Status 0 is OK, 1 a wrong unlock key; door is 0 closed, 1 open, 0xFF no door sensor.
 * Every value stays null until the lock has answered.
 */
public class PsLockData extends DeviceData {

    public static final int STATUS_OK = 0;
    public static final int STATUS_WRONG_KEY = 1;
    public static final int DOOR_UNKNOWN = 0xFF;
    static final int ANSWER_LENGTH = 7;

    @SerializedName("unlocked")
    private Boolean unlocked;
    @SerializedName("batVal")
    private Byte batVal;
    @SerializedName("unlockDuration")
    private Integer unlockDuration;
    @SerializedName("doorOpened")
    private Boolean doorOpened;

    /**
     * @throws DeviceException INVALID_DATA_RECEIVED for an answer of another command or too short,
     *                         INVALID_UNLOCK_KEY when the lock refused the key
     */
    @Override
    public boolean update(BleReadCommand readCommand) throws DeviceException {
        byte[] answer = readCommand.getData();
        // The id byte is masked so ids above 127 compare in 0..255 and not as negatives. A short
        // or foreign answer is rejected before any field is read, so the values from the last good
        // answer remain.
        if (answer == null || answer.length < ANSWER_LENGTH || (answer[0] & 0xFF) != readCommand.getBleCommandId()) {
            throw new DeviceException(ProgressErrorType.INVALID_DATA_RECEIVED, "unexpected answer for command " + readCommand.getBleCommandId());
        }
        // This is checked before the general status test so that a refused key gets its own error
        // type.
        if (answer[1] == STATUS_WRONG_KEY) {
            throw new DeviceException(ProgressErrorType.INVALID_UNLOCK_KEY, "the lock refused the unlock key");
        }
        if (answer[1] != STATUS_OK) {
            throw new DeviceException(ProgressErrorType.BLE_EXECUTE_ACTION_FAILED, "lock status " + answer[1]);
        }
        // Any nonzero byte counts as unlocked.
        unlocked = answer[2] != 0;
        batVal = answer[3];
        // Each byte is masked to stay unsigned. For example, bytes 0x01, 0x2C give 256 + 44 = 300
        // seconds.
        unlockDuration = ((answer[4] & 0xFF) << 8) | (answer[5] & 0xFF);
        // The mask is needed because a signed 0xFF reads as -1. Any other nonzero value means
        // open.
        doorOpened = (answer[6] & 0xFF) == DOOR_UNKNOWN ? null : answer[6] != 0;
        return true;
    }

    public Boolean isUnlocked() {
        return unlocked;
    }

    public Byte getBatVal() {
        return batVal;
    }

    public Integer getUnlockDuration() {
        return unlockDuration;
    }

    /**
     * Null when the lock has no door sensor or has not answered yet.
     */
    public Boolean isDoorOpened() {
        return doorOpened;
    }
}
