/*
 * Holds the parameters for one BLE scan and connect cycle: scan mode, match mode, filters, total
 * scan duration and connecting timeout. The constructor also builds the platform ScanSettings for
 * the running API level. Gson serializes the annotated fields plus the filter list, but skips the
 * transient ones. Package code reads the platform filters and settings and looks up which
 * characteristics to enable notifications on for a service.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScanSettings {

    /**
     * Builder default: 15000 ms, that is 15 s of scanning in total.
     */
    private static final int DEFAULT_TOTAL_SCAN_DURATION_MS = 15000;
    /**
     * Builder default: 10000 ms, that is 10 s allowed for connecting.
     */
    private static final int DEFAULT_CONNECTING_TIMEOUT_MS = 10000;
    /**
     * Package-visible limit of 3 attempts at service discovery.
     */
    static final int MAX_TRY_COUNT_DISCOVERING_SERVICES = 3;
    /**
     * Transient, so Gson leaves it out of the JSON; it is built only in the constructor.
     */
    private transient ScanSettings scanSettings;


    @SerializedName("scanMode")
    private int scanMode;

    @SerializedName("matchMode")
    private int matchMode;


    private List<BleScanFilter> scanFilterList;


    @SerializedName("totalScanDurationMs")
    private int totalScanDurationMs;

    @SerializedName("connectingTimeoutMs")
    private int connectingTimeoutMs;

    /**
     * Transient, so it is not serialized; it is derived from the first filter in the constructor.
     */
    private transient boolean serviceUuidInAdvertisementIncluded;

    private BleScanSettings(Builder builder) {
        this.scanMode = builder.scanMode;
        this.matchMode = builder.matchMode;
        this.scanFilterList = builder.scanFilterList;
        this.totalScanDurationMs = builder.totalScanDurationMs;
        this.connectingTimeoutMs = builder.connectingTimeoutMs;

        // Only the first filter's flag counts: for filters [A(true), B(false)] the result is true,
        // and an empty or null list gives false.
        if (scanFilterList != null && scanFilterList.size() > 0) {
            serviceUuidInAdvertisementIncluded = builder.scanFilterList.get(0).isServiceUuidInAdvertisementIncluded();
        } else
            serviceUuidInAdvertisementIncluded = false;

        // ScanSettings exists from Lollipop (API 21) on, and setMatchMode from M (API 23). Below
        // Lollipop, scanSettings stays null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScanSettings.Builder tempScanSetBuilder = new ScanSettings.Builder().setScanMode(scanMode);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                tempScanSetBuilder.setMatchMode(matchMode);
            scanSettings = tempScanSetBuilder.build();
        }
    }

    private void setDefaultMatchAndScanMode() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
        else
            this.scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
        else
            this.matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
    }


    public int getScanMode() {
        return scanMode;
    }

    public int getMatchMode() {
        return matchMode;
    }

    /**
     * Converts each BleScanFilter into a platform ScanFilter, keeping the list order.
     */
    List<ScanFilter> getScanFilterList() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        for (BleScanFilter bleScanFilter : scanFilterList)
            scanFilters.add(bleScanFilter.getScanFilter());
        return scanFilters;
    }

    List<BleScanFilter> getBleScanFilterList() {
        return scanFilterList;
    }

    public int getConnectingTimeoutMs() {
        return connectingTimeoutMs;
    }

    public int getTotalScanDurationMs() {
        return totalScanDurationMs;
    }

    ScanSettings getScanSettings() {
        return scanSettings;
    }

    /**
     * Compares UUIDs as lowercased strings and returns the first matching filter's notify list. If
     * no filter matches, it returns a new empty list.
     */
    List<ParcelUuid> getEnableNotifyCharacteristics(UUID serviceUuid) {
        for (BleScanFilter bleScanFilter : scanFilterList) {
            if (bleScanFilter.getServiceUuid().toString().toLowerCase().equals(serviceUuid.toString().toLowerCase()))
                return bleScanFilter.getEnableNotifyCharacteristicUuidList();
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        // Starts with each filter's string, each followed by ", ", then appends the numeric
        // settings.
        String filterListString = "BleScanSettings: filterList: ";
        for (BleScanFilter f : scanFilterList)
            filterListString += f.toString() + ", ";

        filterListString += "scanMode: " + scanMode + ", matchMode: " + matchMode + ", totalScanDurationMs: " + totalScanDurationMs
                + ", connectingTimeoutMs: " + connectingTimeoutMs;
        return filterListString;
    }

    public boolean isServiceUuidInAdvertisementIncluded() {
        return serviceUuidInAdvertisementIncluded;
    }

    public static final class Builder {
        private int scanMode;
        private int matchMode;
        private int totalScanDurationMs;
        private int connectingTimeoutMs;
        private List<BleScanFilter> scanFilterList;


        /**
         * Defaults are low-latency scanning, aggressive matching, a 15 s scan, a 10 s connect
         * timeout and an empty filter list.
         */
        public Builder() {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            else
                this.scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                this.matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
            else
                this.matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;

            totalScanDurationMs = DEFAULT_TOTAL_SCAN_DURATION_MS;
            connectingTimeoutMs = DEFAULT_CONNECTING_TIMEOUT_MS;
            scanFilterList = new ArrayList<>();
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setMatchMode(int matchMode) {
            this.matchMode = matchMode;
            return this;
        }

        public Builder setTotalScanDurationMs(int totalScanDurationMs) {
            this.totalScanDurationMs = totalScanDurationMs;
            return this;
        }

        public Builder setConnectingTimeoutMs(int connectingTimeoutMs) {
            this.connectingTimeoutMs = connectingTimeoutMs;
            return this;
        }

        /**
         * Replaces any earlier list with a one-element list, whereas setScanFilterList stores the
         * caller's list reference.
         */
        public Builder setScanFilter(BleScanFilter bleScanFilter) {
            this.scanFilterList = new ArrayList<>();
            this.scanFilterList.add(bleScanFilter);
            return this;
        }

        public Builder setScanFilterList(List<BleScanFilter> bleScanFilterList) {
            this.scanFilterList = bleScanFilterList;
            return this;
        }

        public BleScanSettings build() {
            return new BleScanSettings(this);

        }
    }
}
