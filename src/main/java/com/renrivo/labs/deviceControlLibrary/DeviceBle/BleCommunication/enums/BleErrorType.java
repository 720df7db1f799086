package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * <b>BLE related errors</b><br />
 * BLE_NOT_SUPPORTED<br/>
 * BLUETOOTH_OFF<br/>
 * BLE_SCAN_TIMEOUT<br/>
 * BLE_CONNECT_TIMEOUT<br/>
 * PERMISSION_NOT_GRANTED<br/>
 * BLE_ERROR<br/>
 * UNHANDLED_EXCEPTION<br/>
 * BLE_SCAN_ERROR<br/>
 * BLE_CONNECT_ERROR<br/>
 * BLE_SEND_DATA_ERROR<br/>
 * BLE_READ_DATA_ERROR<br/>
 * BLE_SET_NOTIFICATION_ERROR<br/>
 */
public enum BleErrorType {

    /**
     * value: 0
     */
    @SerializedName("0")
    BLE_NOT_SUPPORTED(0),
    /**
     * ble adapter is not turned on
     *<br/>
     * value: 1
     */
    @SerializedName("1")
    BLUETOOTH_OFF(1),
    /**
     * the scan was stopped because the total scan duration was reached<br/>
     *<br>
     * value: 2
     */
    @SerializedName("2")
    BLE_SCAN_TIMEOUT(2),
    /**
     * Timeout while waiting for a BLE result<br/>
     * <br/>
     * value: 3
     */
    @SerializedName("3")
    BLE_CONNECT_TIMEOUT(3),
    /**
     * value: 4
     */
    @SerializedName("4")
     PERMISSION_NOT_GRANTED(4),


    /**
     * general ble error, e.g. a failed ble-scan<br />
     * <br/>
     * value: 5
     */
    @SerializedName("5")
    BLE_ERROR(5),
    /**
     * unknown error<br />
     * should not occur<br/>
     * <br/>
     * value: 6
     */
    @SerializedName("6")
    UNHANDLED_EXCEPTION(6),
    /**
     * the ble-scan could not be started<br/>
     * <br/>
     * value: 7
     */
    @SerializedName("7")
    BLE_SCAN_ERROR(7),
    /**
     * A bt exception was thrown while trying to connect to a findings device<br/>
     * <br/>
     * value: 8
     */
    @SerializedName("8")
    BLE_CONNECT_ERROR(8),
    /**
     * Exception when writing to ble server or<br/>
     * Exception when trying to send data over ble connection<br/>
     * <br/>
     * value: 9
     */
    @SerializedName("9")
    BLE_SEND_DATA_ERROR(9),
    /**
     * A message callback has been triggered but the corresponding value is null<br />
     * <br/>
     * value: 10
     */
    @SerializedName("10")
    BLE_READ_DATA_ERROR(10),
    /**
     * An error occured while setting the notification active/inactive on a specific ble characteric<br/>
     * <br/>
     * value: 11
     */
    @SerializedName("11")
    BLE_SET_NOTIFICATION_ERROR(11);

    /**
     * Stable numeric code; the SerializedName on each constant carries the same number.
     */
    private int numVal;

    BleErrorType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Writes the name with the code, e.g. "BLE_SCAN_TIMEOUT (2)", not the numeric SerializedName.
     * Consumers that parse the number need a reader that matches this format.
     */
    public static class BleErrorTypeSerializer implements JsonSerializer<BleErrorType> {
        @Override
        public JsonElement serialize(BleErrorType src, Type typeOfSrc, JsonSerializationContext context) {
            // src must not be null, or the call throws.
            return new JsonPrimitive(src.toString()+" ("+src.numVal+")");
        }
    }
}
