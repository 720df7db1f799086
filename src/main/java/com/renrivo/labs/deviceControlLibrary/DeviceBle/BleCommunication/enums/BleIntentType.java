/*
 * Lists the update kinds sent through the client callback's onUpdate, covering scanning,
 * connection progress and Bluetooth power changes. Each constant has a fixed number that getNumVal
 * returns.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum BleIntentType {
    /**
     * value: 0
     */
    SCAN_STARTED(0),
    /**
     * value: 1
     */
    SCAN_STOPPED(1),
    /**
     * value: 2
     */
    ON_DEVICE_FOUND(2),
    /**
     * value: 3
     */
    ON_CONNECTING(3),
    /**
     * value: 4
     */
    ON_CONNECTED(4),
    /**
     * value: 5
     */
    ON_SERVICES_DISCOVERED(5),
    /**
     * value: 6
     */
    ON_ENABLE_NOTIFICATIONS(6),
    /**
     * value: 7
     */
    ON_DESCRIPTOR_WRITE(7),
    /**
     * value: 8
     */
    ON_DISCONNECTING(8),
    /**
     * value: 9
     */
    ON_DISCONNECTED(9),
    /**
     * value: 10
     */
    BLUETOOTH_TURNED_ON(10),
    /**
     * value: 11
     */
    BLUETOOTH_TURNED_OFF(11);

    private int numVal;

    BleIntentType(int numVal){
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Only takes effect where it is registered with Gson as the serializer for this enum.
     */
    public static class BleIntentTypeSerializer implements JsonSerializer<BleIntentType> {
        @Override
        public JsonElement serialize(BleIntentType src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the name followed by the number, for example "SCAN_STOPPED (1)".
            return new JsonPrimitive(src.toString()+" ("+src.numVal+")");
        }
    }
}
