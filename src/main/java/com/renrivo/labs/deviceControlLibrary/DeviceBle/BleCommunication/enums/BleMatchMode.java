package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import android.bluetooth.le.ScanSettings;

/**
 * Match mode of a command, mapped onto Android's ScanSettings match mode.
 */
public enum BleMatchMode {
    /**
     * The only constant, so every command maps to MATCH_MODE_AGGRESSIVE.
     */
    AGGRESSIVE(ScanSettings.MATCH_MODE_AGGRESSIVE);

    private final int androidMatchMode;

    BleMatchMode(int androidMatchMode) {
        this.androidMatchMode = androidMatchMode;
    }

    public static int getAndroidMatchMode(BleMatchMode matchMode) {
        // A null matchMode throws a NullPointerException here.
        return matchMode.androidMatchMode;
    }
}
