/*
 * Pairs a characteristic UUID with an on/off notify flag, fixed at construction, and renders that
 * flag as a one-byte payload for whoever writes it.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import android.os.ParcelUuid;

public class SetNotificationData {

    private ParcelUuid characteristicUuid;

    private boolean enableNotify;

    public SetNotificationData(ParcelUuid characteristicUuid, boolean enableNotify) {
        this.characteristicUuid = characteristicUuid;
        this.enableNotify = enableNotify;
    }

    public ParcelUuid getCharacteristicUuid() {
        return characteristicUuid;
    }

    public boolean isEnableNotify() {
        return enableNotify;
    }

    /**
     * Allocates a fresh one-byte array on every call: true yields {0x01}, false yields {0x00}.
     */
    public byte[] getNotificationEnabledData() {
        return enableNotify
                ? new byte[]{0x01}
                : new byte[]{0x00};
    }
}
