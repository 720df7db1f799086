/*
 * Describes one scan target, a service UUID, plus the characteristics whose notifications should
 * be enabled for it. Instances come from the nested Builder or from a Parcel. getScanFilter turns
 * an instance into a platform ScanFilter. Parcel writing and reading must keep the same field
 * order.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.le.ScanFilter;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BleScanFilter implements Parcelable {
    private ParcelUuid serviceUuid;
    private boolean serviceUuidInAdvertisementIncluded;
    private List<ParcelUuid> enableNotifyCharacteristicUuidList;

    /**
     * Takes the builder's list reference as is, so later changes to that list show through this
     * filter.
     */
    BleScanFilter(Builder builder) {
        this.serviceUuid = builder.serviceUuid;
        this.enableNotifyCharacteristicUuidList = builder.enableNotifyCharacteristicUuidList;
        this.serviceUuidInAdvertisementIncluded = builder.serviceUuidInAdvertisementIncluded;

    }

    private BleScanFilter(Parcel in) {
        // Reads in the order writeToParcel writes: service UUID first, then the notify list.
        serviceUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
        enableNotifyCharacteristicUuidList = new ArrayList<>();
        in.readList(enableNotifyCharacteristicUuidList, List.class.getClassLoader());
    }

    ScanFilter getScanFilter() {
        // Only the service UUID goes into the platform filter; the notify list and the
        // advertisement flag stay on this object.
        return new ScanFilter.Builder().setServiceUuid(serviceUuid).build();
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public List<ParcelUuid> getEnableNotifyCharacteristicUuidList() {
        return enableNotifyCharacteristicUuidList;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the service UUID first and then the list; the Parcel constructor depends on this
        // order.
        dest.writeParcelable(serviceUuid, flags);
        dest.writeList(enableNotifyCharacteristicUuidList);
    }

    /**
     * The Creator that Parcelable requires; it rebuilds instances through the private Parcel
     * constructor.
     */
    public static final Creator<BleScanFilter> CREATOR = new Creator<BleScanFilter>() {
        @Override
        public BleScanFilter createFromParcel(Parcel in) {
            return new BleScanFilter(in);
        }

        @Override
        public BleScanFilter[] newArray(int size) {
            return new BleScanFilter[size];
        }
    };

    public boolean isServiceUuidInAdvertisementIncluded() {
        return serviceUuidInAdvertisementIncluded;
    }

    /**
     * Defaults are a null service UUID, an empty notify list and the advertisement flag false.
     */
    public static final class Builder {
        private ParcelUuid serviceUuid = null;
        private List<ParcelUuid> additionalServiceUuids = new ArrayList<>();
        private boolean serviceUuidInAdvertisementIncluded = false;
        private List<ParcelUuid> enableNotifyCharacteristicUuidList = new ArrayList<>();

        public Builder() {
        }

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setAdditionalServiceUuids(List<ParcelUuid> additionalServiceUuids) {
            this.additionalServiceUuids = additionalServiceUuids;
            return this;
        }

        /**
         * A null argument is ignored, so the built filter's notify list stays non-null.
         */
        public Builder setEnableNotifyCharacteristicUuidList(List<ParcelUuid> enableNotifyCharacteristicUuidList) {
            if (enableNotifyCharacteristicUuidList != null)
                this.enableNotifyCharacteristicUuidList = enableNotifyCharacteristicUuidList;
            return this;
        }


        public BleScanFilter build() {
            return new BleScanFilter(this);
        }

        public Builder setServiceUuidInAdvertisementIncluded(boolean serviceUuidInAdvertisementIncluded) {
            this.serviceUuidInAdvertisementIncluded = serviceUuidInAdvertisementIncluded;
            return this;
        }
    }
}
