package com.renrivo.labs.deviceControlLibrary.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleIntentType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;
import com.renrivo.labs.deviceControlLibrary.ModuleType;

/**
 * Helpers shared by the library: log tags, JSON for logs and progress, byte dumps.
 */
public final class BaseUtil {

    /**
     * Compact JSON. The booking's access token is left out (DeviceBooking is the exclusion
     * strategy), the enums are written as "NAME (number)" and an exception as its type and message.
     */
    public static final Gson gson = newGsonBuilder().create();

    /**
     * Same settings as gson plus pretty printing, built apart since a Gson instance cannot be
     * changed once created.
     */
    private static final Gson prettyGson = newGsonBuilder().setPrettyPrinting().create();

    private BaseUtil() {
    }

    private static GsonBuilder newGsonBuilder() {
        // Writes only type and message, so the stack trace and cause never reach the JSON.
        JsonSerializer<DeviceException> exceptionSerializer = (src, type, context) -> {
            JsonObject json = new JsonObject();
            json.add("type", context.serialize(src.getExceptionType()));
            json.addProperty("message", src.getMessage());
            return json;
        };
        // Both Gson instances come from this builder, so compact and pretty output follow the same
        // rules.
        return new GsonBuilder()
                .setExclusionStrategies(new DeviceBooking())
                .registerTypeAdapter(ModuleType.class, new ModuleType.ModuleTypeTypeSerializer())
                .registerTypeAdapter(ProgressType.class, new ProgressType.ProgressTypeSerializer())
                .registerTypeAdapter(ProgressErrorType.class, new ProgressErrorType.ProgressErrorTypeSerializer())
                .registerTypeAdapter(BleErrorType.class, new BleErrorType.BleErrorTypeSerializer())
                .registerTypeAdapter(BleIntentType.class, new BleIntentType.BleIntentTypeSerializer())
                .registerTypeHierarchyAdapter(DeviceException.class, exceptionSerializer);
    }

    public static String createTag(Class<?> clazz) {
        // E.g. OmniModule gives the tag "DeviceControl.OmniModule".
        return "DeviceControl." + clazz.getSimpleName();
    }

    /**
     * Pretty-printed JSON for logs; a failure gives the error text instead of throwing.
     */
    public static String toPrettyJson(Object object) {
        try {
            return prettyGson.toJson(object);
        } catch (Exception e) {
            return "toPrettyJson failed: " + e;
        }
    }

    /**
     * Hex dump such as "0A FF 01"; null gives "null".
     */
    public static String getPrettyString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The space goes before every byte but the first, so there is no trailing space; an
            // empty array gives an empty string.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A byte is printed unsigned, e.g. -1 as "FF", 10 as "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Two nulls are equal; one null is not.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
