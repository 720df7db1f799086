package com.renrivo.labs.omnilibrary.OmniState;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;

/**
 * State of an Omni lock, read from its answer to a command:
 * [command id, status, authOk, unlocked, battery %, battery mV (2 bytes, big endian), device type,
 * error code, flags, revision, version major, version minor]. Flags: bit 0 auto unlock on low
 * battery, bit 1 unlock by BLE only, bit 2 automatic anti-theft mode. Status 0 is OK, 1 a wrong
 * key, 2 not authenticated. Every value stays null until the lock has answered.
 */
public class OmniData extends DeviceData {

    public static final int STATUS_OK = 0;
    public static final int STATUS_WRONG_KEY = 1;
    public static final int STATUS_NOT_AUTHENTICATED = 2;
    public static final int FLAG_AUTO_UNLOCK_ON_LOW_BATTERY = 1;
    public static final int FLAG_UNLOCK_MODE_BLE_ONLY = 2;
    public static final int FLAG_ANTI_THEFT_MODE_AUTO = 4;
    /**
     * Id, status and eleven data bytes: 13 in all; longer answers are read only up to byte 12.
     */
    static final int ANSWER_LENGTH = 13;

    @SerializedName("authOk")
    private Boolean authOk;
    @SerializedName("unlocked")
    private Boolean unlocked;
    @SerializedName("batVal")
    private Byte batVal;
    @SerializedName("batVoltage")
    private Integer batVoltage;
    @SerializedName("deviceType")
    private Byte deviceType;
    @SerializedName("errorCode")
    private Byte errorCode;
    @SerializedName("autoUnlockOnLowBattery")
    private Boolean autoUnlockOnLowBattery;
    @SerializedName("unlockModeBleOnly")
    private Boolean unlockModeBleOnly;
    @SerializedName("antiTheftModeAuto")
    private Boolean antiTheftModeAuto;
    @SerializedName("revision")
    private Byte revision;
    @SerializedName("version")
    private String version;

    /**
     * @throws DeviceException INVALID_DATA_RECEIVED for an answer of another command or too short,
     *                         INVALID_UNLOCK_KEY for a refused key, BLE_AUTH_FAILED when the lock
     *                         was not authenticated first
     */
    @Override
    public boolean update(BleReadCommand readCommand) throws DeviceException {
        byte[] answer = readCommand.getData();
        // The id byte is read unsigned, so it compares with ids up to 0xFF; e.g. 0x11 answers
        // authentication.
        if (answer == null || answer.length < ANSWER_LENGTH || (answer[0] & 0xFF) != readCommand.getBleCommandId()) {
            throw new DeviceException(ProgressErrorType.INVALID_DATA_RECEIVED, "unexpected answer for command " + readCommand.getBleCommandId());
        }
        // Status is checked before any field is set, so a refused answer keeps the earlier values.
        if (answer[1] == STATUS_WRONG_KEY) {
            throw new DeviceException(ProgressErrorType.INVALID_UNLOCK_KEY, "the lock refused the key");
        }
        if (answer[1] == STATUS_NOT_AUTHENTICATED) {
            throw new DeviceException(ProgressErrorType.BLE_AUTH_FAILED, "the lock is not authenticated");
        }
        // Any other status, e.g. 3, is reported as a failed action.
        if (answer[1] != STATUS_OK) {
            throw new DeviceException(ProgressErrorType.BLE_EXECUTE_ACTION_FAILED, "lock status " + answer[1]);
        }
        // Any non-zero byte counts as true.
        authOk = answer[2] != 0;
        unlocked = answer[3] != 0;
        batVal = answer[4];
        // Big endian, unsigned: bytes 0x0F 0xA0 give 4000 mV.
        batVoltage = ((answer[5] & 0xFF) << 8) | (answer[6] & 0xFF);
        deviceType = answer[7];
        errorCode = answer[8];
        // E.g. flags 0x05 set auto unlock and anti-theft, but not BLE-only unlock.
        autoUnlockOnLowBattery = (answer[9] & FLAG_AUTO_UNLOCK_ON_LOW_BATTERY) != 0;
        unlockModeBleOnly = (answer[9] & FLAG_UNLOCK_MODE_BLE_ONLY) != 0;
        antiTheftModeAuto = (answer[9] & FLAG_ANTI_THEFT_MODE_AUTO) != 0;
        revision = answer[10];
        // Bytes read unsigned, e.g. 1 and 12 give "1.12".
        version = (answer[11] & 0xFF) + "." + (answer[12] & 0xFF);
        // Returns only true; every failure throws.
        return true;
    }

    public Boolean isAuthOk() {
        return authOk;
    }

    public Boolean isUnlocked() {
        return unlocked;
    }

    public Byte getBatVal() {
        return batVal;
    }

    public Integer getBatVoltage() {
        return batVoltage;
    }

    public Byte getDeviceType() {
        return deviceType;
    }

    public Byte getErrorCode() {
        return errorCode;
    }

    public Boolean getAutoUnlockOnLowBattery() {
        return autoUnlockOnLowBattery;
    }

    public String getVersion() {
        return version;
    }

    public Byte getRevision() {
        return revision;
    }

    public Boolean getUnlockModeBleOnly() {
        return unlockModeBleOnly;
    }

    public Boolean getAntiTheftModeAuto() {
        return antiTheftModeAuto;
    }
}
