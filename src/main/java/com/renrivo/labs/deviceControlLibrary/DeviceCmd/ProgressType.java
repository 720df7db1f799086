package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;

import java.lang.reflect.Type;

/**
 * Types for progress callback.
 */
public enum ProgressType {
    @SerializedName("0")
    ON_COMMAND_ENQUEUED(0),
    /**
     * Authentication is in progress.
     */
    @SerializedName("1")
    ON_AUTHENTICATING(1),

    /**
     * Authentication was successfully finished.
     */
    @SerializedName("2")
    ON_AUTHENTICATED(2),

    @SerializedName("3")
    ON_KEY_CREATED(3),

    @SerializedName("4")
    ON_KEY_UPDATED(4),

    /**
     * BLE scan was started.
     */
    @SerializedName("5")
    ON_SCAN_STARTED(5),

    /**
     * BLE scan was finished.
     */
    @SerializedName("6")
    ON_SCAN_STOPPED(6),

    /**
     * Searched BLE Device was found.
     */
    @SerializedName("7")
    ON_DEVICE_FOUND(7),

    /**
     * BLE device is now connecting.
     */
    @SerializedName("8")
    ON_CONNECTING(8),

    /**
     * BLE device is now connected.
     */
    @SerializedName("9")
    ON_CONNECTED(9),

    /**
     * Indicates when BLE device is ready to proceed. After this event communication is active.
     */
   @SerializedName("10")
    ON_CONNECTION_READY(10),

    /**
     * An action was sent to the interface.
     */
    @SerializedName("11")
    ON_ACTION_SENT(11),

    /**
     * One or more action(s) were finished.
     */
    @SerializedName("12")
    ON_ACTION_FINISHED(12),

    /**
     * Command is finished - success.
     */
    @SerializedName("13")
    ON_COMMAND_FINISHED(13),

    /**
     * Command is finished - error.
     */
    @SerializedName("14")
    ON_COMMAND_ERROR(14),

    /**
     * BLE device is now disconnecting.
     */
    @SerializedName("15")
    ON_DISCONNECTING(15),

    /**
     * BLE device is now disconnected.
     */
    @SerializedName("16")
    ON_DISCONNECTED(16),

    /**
     * ADMIN user or KEY was removed properly.
     */
    @SerializedName("17")
    ON_KEY_DELETED(17),

    @SerializedName("18")
    ON_KEY_RECEIVED(18),

    @SerializedName("19")
    ON_DATA_CHANGED(19),
    ;

    private int numVal;

    public int getNumVal() { return numVal; }

    ProgressType(int numVal) {
        this.numVal = numVal;
    }

    /**
     * Maps a BLE intent onto a progress type, or returns null when the intent has no progress
     * event. A null type throws NullPointerException from the switch.
     */
    public static ProgressType parse(BleIntentType type){
        switch (type){
            case SCAN_STARTED:
                return ON_SCAN_STARTED;
            case SCAN_STOPPED:
                return ON_SCAN_STOPPED;
            case ON_DEVICE_FOUND:
                return ON_DEVICE_FOUND;
            case ON_CONNECTING:
                return ON_CONNECTING;
            case ON_CONNECTED:
            // The intermediate connection steps report nothing. ON_CONNECTED is only reported once
            // ON_DESCRIPTOR_WRITE arrives.
            case ON_SERVICES_DISCOVERED:
            case ON_ENABLE_NOTIFICATIONS:
                break;
            case ON_DESCRIPTOR_WRITE:
                return ON_CONNECTED;
            case ON_DISCONNECTING:
                return ON_DISCONNECTING;
            case ON_DISCONNECTED:
                return ON_DISCONNECTED;
            // Bluetooth turning off yields null, while turning it on again is reported as
            // ON_DISCONNECTED.
            case BLUETOOTH_TURNED_OFF:
                break;
            case BLUETOOTH_TURNED_ON:
                return ON_DISCONNECTED;
        }
        // Reached by the cases that break and by any BleIntentType without a case. Callers must
        // handle null.
        return null;
    }

    /**
     * Whether this progress type ends a command whose final step is given by the action code.
     */
    public boolean isFinished(Integer finishedAction) {
        // With no final action code, no progress type finishes the command.
        if(finishedAction == null){
            return false;
        }
        // The finishedAction codes run from 0 to 4. Any other value never finishes the command.
        // Code 3 is satisfied by both a created and an updated key.
        switch(finishedAction){
            case 0: return this == ON_DEVICE_FOUND;
            case 1: return this == ON_CONNECTION_READY;
            case 2: return this == ON_DISCONNECTED;
            case 3: return this == ON_KEY_CREATED || this == ON_KEY_UPDATED;
            case 4: return this == ON_KEY_DELETED;
        }
        return false;
    }

    public static class ProgressTypeSerializer implements JsonSerializer<ProgressType> {
        @Override
        public JsonElement serialize(ProgressType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString() + " (" + src.numVal +")");
        }
    }
}
