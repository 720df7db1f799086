package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;

import java.lang.reflect.Type;

/**
 * Error types (error codes) for the progress callback.
 */
public enum ProgressErrorType {

    //WARNINGS

    /**
     * Bluetooth LE not supported on this device.
     */
    @SerializedName("0")
    BLE_NOT_SUPPORTED(0),

    /**
     * Bluetooth is turned off.
     */
    @SerializedName("1")
    BLUETOOTH_OFF(1),

    /**
     * Bluetooth lock is not in range or out of timeout for advertising.
     */
    @SerializedName("2")
    DEVICE_NOT_FOUND(2),

    /**
     * Timeout while connect to Bluetooth device (Bluetooth lock).
     */
    @SerializedName("3")
    BLE_CONNECT_TIMEOUT(3),

    /**
     * One or more required permissions were not granted.
     */
    @SerializedName("4")
    PERMISSION_NOT_GRANTED(4),

    /**
     * Lock credentials are wrong or permission not allowed.
     */
    @SerializedName("5")
    UNAUTHORIZED(5),

    /**
     * SDK has too many commands in queue and can not accept anymore.
     */
    @SerializedName("6")
    COMMAND_QUEUE_TOO_BIG(6),

    /**
     * External CMD was not recognized/allowed by the SDK.
     */
    @SerializedName("7")
    ACTION_NOT_SUPPORTED(7),

    /**
     * Unlock password is invalid (error comes from Bluetooth lock).
     */
    @SerializedName("8")
    INVALID_UNLOCK_KEY(8),

    /**
     * Lock has a counter for wrong unlock passwords and refuses further tries.
     */
    @SerializedName("9")
    FORBIDDEN_TO_MANY_WRONG_TRIES(9),

    /**
     * Au password is invalid (error comes from Bluetooth lock).
     */
    @SerializedName("10")
    INVALID_ADMIN_KEY(10),

    /**
     * It was expected that no response will be received by Bluetooth lock, but one or more
     * responses had been received.
     */
    @SerializedName("11")
    BLE_RESPONSE_NOT_EXPECTED(11),

    /**
     * Lock with AU-Password requested to be initialized but CMD did not passed the AU-Password.
     */
    @SerializedName("12")
    AUTH_PW_MISSING(12),

    /**
     * Length of AU-Password is invalid.
     */
    @SerializedName("13")
    INVALID_AUTH_PW_LENGTH(13),

    /**
     * Password is invalid.
     */
    @SerializedName("14")
    INVALID_PASSWORD(14),

    /**
     * Bluetooth name is invalid.
     */
    @SerializedName("15")
    INVALID_BT_NAME(15),

    //ERRORS

    /**
     * One or more parameters invalid/missing for command to be executed.
     */
    @SerializedName("100")
    INVALID_PARAMETER(100),

    /**
     * Exception during the Bluetooth lock scan.
     */
    @SerializedName("101")
    BLE_SCAN_ERROR(101),

    /**
     * Exception during the Bluetooth lock connection.
     */
    @SerializedName("102")
    BLE_CONNECT_ERROR(102),

    /**
     * Exception during the send data to Bluetooth lock.
     */
    @SerializedName("103")
    BLE_SEND_DATA_ERROR(103),

    /**
     * Exception during the read data from Bluetooth lock.
     */
    @SerializedName("104")
    BLE_READ_DATA_ERROR(104),

    /**
     * Unknown Bluetooth Exception.
     */
    @SerializedName("105")
    BLE_ERROR(105),

    /**
     * Unknown Exception.
     */
    @SerializedName("106")
    UNHANDLED_EXCEPTION(106),

    /**
     * Exceed the timeout for executing command.
     */
    @SerializedName("107")
    COMMAND_EXECUTION_TIMEOUT(107),

    /**
     * Unknown error during authentication step.
     */
    @SerializedName("108")
    AUTHENTICATE_ERROR(108),

    /**
     * Unknown error during key creation step.
     */
    @SerializedName("109")
    CREATE_KEY_ERROR(109),

    /**
     * Unknown error during key deletion step.
     */
    @SerializedName("110")
    DELETE_KEY_ERROR(110),

    /**
     * Exception during parsing received data.
     */
    @SerializedName("111")
    PARSE_DATA_ERROR(111),

    /**
     * Connection is not ready yet.
     */
    @SerializedName("112")
    CONNECTION_NOT_READY_YET(112),

    /**
     * Exception during encryption of data which shall be sent to the device.
     */
    @SerializedName("113")
    ENCRYPT_ERROR(113),

    /**
     * Exception during decryption of data which was received from the device.
     */
    @SerializedName("114")
    DECRYPT_ERROR(114),

    /**
     * Action which was required during the process was missing.
     */
    @SerializedName("115")
    REQUIRED_ACTION_MISSING(115),

    /**
     * Bluetooth device was connected but authentication by responding on the challenge was failed.
     */
    @SerializedName("116")
    BLE_AUTH_FAILED(116),

    /**
     * Execution of external CMD failed.
     */
    @SerializedName("117")
    BLE_EXECUTE_ACTION_FAILED(117),

    /**
     * If action should receive response but no data were available.
     */
    @SerializedName("118")
    BLE_RESPONSE_NOT_RECEIVED(118),

    @SerializedName("119")
    ANDROID_VERSION_NOT_SUPPORTED(119),

    @SerializedName("120")
    EXPECTED_RESPONSE_COULD_NOT_BE_SET(120),

    @SerializedName("121")
    INVALID_LOCK_TYPE(121),

    @SerializedName("122")
    INVALID_DATA_RECEIVED(122),
    ;

    public int getNumVal() { return numVal; }

    private int numVal;

    ProgressErrorType(int numVal) {
        this.numVal = numVal;
    }

    /**
     * Maps a BLE layer error onto the progress error code. A BLE scan timeout becomes
     * DEVICE_NOT_FOUND (2), and any BleErrorType not listed falls back to UNHANDLED_EXCEPTION
     * (106). A null type throws NullPointerException from the switch.
     */
    public static ProgressErrorType parse(BleErrorType type) {
            switch (type) {
                case BLE_NOT_SUPPORTED:
                    return BLE_NOT_SUPPORTED;
                case BLUETOOTH_OFF:
                    return BLUETOOTH_OFF;
                case BLE_SCAN_TIMEOUT:
                    return DEVICE_NOT_FOUND;
                case BLE_CONNECT_TIMEOUT:
                    return BLE_CONNECT_TIMEOUT;
                case PERMISSION_NOT_GRANTED:
                    return PERMISSION_NOT_GRANTED;
                case BLE_ERROR:
                    return BLE_ERROR;
                case UNHANDLED_EXCEPTION:
                    return UNHANDLED_EXCEPTION;
                case BLE_SCAN_ERROR:
                    return BLE_SCAN_ERROR;
                case BLE_CONNECT_ERROR:
                    return BLE_CONNECT_ERROR;
                case BLE_SEND_DATA_ERROR:
                    return BLE_SEND_DATA_ERROR;
                case BLE_READ_DATA_ERROR:
                    return BLE_READ_DATA_ERROR;
                // New BleErrorType values land here until a case is added, so they surface as
                // UNHANDLED_EXCEPTION rather than failing.
                default: return UNHANDLED_EXCEPTION;
            }
    }

    /**
     * Warnings are the codes 0 to 99. New warning constants must stay in this range or isWarning()
     * will not report them.
     */
    public boolean isWarning() {
        return numVal >= 0 && numVal <= 99;
    }

    /**
     * Errors are the codes 100 to 199. A code of 200 or more counts as neither a warning nor an
     * error.
     */
    public boolean isError() {
        return numVal >= 100 && numVal <= 199;
    }

    /**
     * True for every error except BLE_RESPONSE_NOT_RECEIVED (118) and COMMAND_EXECUTION_TIMEOUT
     * (107). Warnings are never logged by this rule.
     */
    public boolean doLogError() {
        return isError() && (numVal != BLE_RESPONSE_NOT_RECEIVED.getNumVal()
        && numVal != COMMAND_EXECUTION_TIMEOUT.getNumVal());
    }

    public static class ProgressErrorTypeSerializer implements JsonSerializer<ProgressErrorType> {
        @Override
        public JsonElement serialize(ProgressErrorType src, Type typeOfSrc, JsonSerializationContext context) {
            // The output has both name and number, so it does not match the @SerializedName form
            // and cannot be read back by Gson's default enum handling.
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }
}
