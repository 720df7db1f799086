package com.renrivo.labs.deviceControlLibrary.Authentication;

import com.google.gson.annotations.SerializedName;

/**
 * A key for a device, as the booking backend hands it out.
 */
public class DeviceKey {

    /**
     * Fixed JSON names keep the serialized form stable if the fields are renamed.
     */
    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("key")
    private final String key;

    public DeviceKey(String deviceId, String key) {
        this.deviceId = deviceId;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
