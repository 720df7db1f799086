package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;
import android.os.ParcelUuid;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleScanFilterTest {
    private static final ParcelUuid SERVICE = ParcelUuid.fromString("7a3e7a72-5bdb-405c-bc19-000000000001");
    private static final ParcelUuid NOTIFY = ParcelUuid.fromString("7a3e7a72-5bdb-405c-bc19-000000000002");

    @Test
    public void parcelKeepsServiceAndNotifyListButNotTheAdvertisementFlag() {
        BleScanFilter filter = new BleScanFilter.Builder().setServiceUuid(SERVICE)
                .setEnableNotifyCharacteristicUuidList(Collections.singletonList(NOTIFY))
                .setServiceUuidInAdvertisementIncluded(true).build();
        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading; otherwise reading starts after the
        // written data.
        parcel.setDataPosition(0);
        BleScanFilter copy = BleScanFilter.CREATOR.createFromParcel(parcel);

        assertEquals(SERVICE, copy.getServiceUuid());
        assertEquals(Collections.singletonList(NOTIFY), copy.getEnableNotifyCharacteristicUuidList());
        // Set to true on the original, but the copy reads false: the flag is not carried through
        // the parcel.
        assertFalse(copy.isServiceUuidInAdvertisementIncluded());
        // The platform ScanFilter built by the copy must still filter on the service UUID.
        assertEquals(SERVICE, copy.getScanFilter().getServiceUuid());
    }
}
