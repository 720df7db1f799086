package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import android.bluetooth.le.ScanSettings;

/**
 * Scan mode of a command, mapped onto Android's ScanSettings scan mode.
 */
public enum BleScanMode {
    /**
     * The only constant, so every command scans with SCAN_MODE_LOW_LATENCY.
     */
    LOW_LATENCY(ScanSettings.SCAN_MODE_LOW_LATENCY);

    private final int androidScanMode;

    BleScanMode(int androidScanMode) {
        this.androidScanMode = androidScanMode;
    }

    public static int getAndroidScanMode(BleScanMode scanMode) {
        // A null scanMode throws a NullPointerException here.
        return scanMode.androidScanMode;
    }
}
