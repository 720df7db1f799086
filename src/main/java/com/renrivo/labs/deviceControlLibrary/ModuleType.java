/*
 * Lists the supported module kinds, each with a fixed integer code. parse maps a code back to its
 * constant. Plain Gson writes the digit strings from @SerializedName, while
 * ModuleTypeTypeSerializer writes a readable "Name (code)" form.
 */
package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;

import java.lang.reflect.Type;

public enum ModuleType {
    /**
     * Gson writes and reads "0" through "4" instead of the constant names, unless a serializer
     * such as ModuleTypeTypeSerializer is registered.
     */
    @SerializedName("0")
    ZimoScooter(0),
    @SerializedName("1")
    PsLock(1),
    @SerializedName("2")
    IWeech(2),
    @SerializedName("3")
    Nbrato(3),
    @SerializedName("4")
    Omni(4);

    private int numVal;

    ModuleType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Scans values() linearly; an unknown code such as 7 throws a DeviceException with
     * PARSE_DATA_ERROR and the value.
     */
    public static ModuleType parse(int numVal) throws DeviceException {
        for (ModuleType moduleType : ModuleType.values())
            if (moduleType.getNumVal() == numVal) return moduleType;
        throw new DeviceException(ProgressErrorType.PARSE_DATA_ERROR, "parse ModuleType error, val: " + numVal);
    }

    public static class ModuleTypeTypeSerializer implements JsonSerializer<ModuleType> {

        @Override
        public JsonElement serialize(ModuleType src, Type type, JsonSerializationContext context) {
            // PsLock becomes "PsLock (1)", which differs from the plain "1" form that the
            // @SerializedName mapping reads back.
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }
}
