package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.IWeechBookingManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** What the running app hears from devices nearby (beacons) and stores for them (e-bike bookings). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DevicesTest {
    @Before
    public void turnBluetoothOn() {
        // Granted and switched on before launch, because the scan that the tests feed results to
        // is started by the app itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void finish() {
        StartApp.finishAll();
    }

    @Test
    public void aBeaconSeenByTheScanReachesTheBeaconHandler() throws Exception {
        StartApp.launch();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only the address and the signal strength of -70 matter here; the scan record is null and
        // the timestamp 0.
        ScanResult beacon = new ScanResult(adapter.getRemoteDevice("AA:BB:CC:00:00:01"), null, -70, 0);
        // Iterates over a copy, so a callback that stops or restarts the scan while handling the
        // result does not change the list being walked.
        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
        }

        assertEquals(Integer.valueOf(-70), BeaconHandler.getInstance().getRssi("AA:BB:CC:00:00:01"));
    }

    @Test
    public void thePagesEBikeBookingsAreStoredAnsweredAndReachTheAutoUnlock() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        StartApp.logIn();
        ChaynsWebView page = StartApp.tappPage(activity, 100);
        // Taken once, so the booking begins one minute (60,000 ms) before the call and ends one
        // hour (3,600,000 ms) after it, and is active when stored.
        long now = System.currentTimeMillis();

        // Cleared so the log search below sees only lines written after this call.
        ShadowLog.clear();
        StartApp.bridge(page).jsonCall(
                "{\"action\":\"StoreIWeechBookingCall\",\"value\":{\"callback\":\"stored\",\"settings\":{\"autoUnlock\":true},\"bookings\":[{\"id\":\"b1\",\"deviceId\":\"bike-1\",\"activated\":true,"
                        + "\"beginTimestampMs\":" + (now - 60_000) + ",\"endTimestampMs\":" + (now + 3_600_000) + "}]}}");
        StartApp.settle();

        assertEquals("javascript:stored({\"retVal\":{\"storedBookings\":1}});", shadowOf(page).getLastLoadedUrl());
        // With one current booking, the postfix is that booking's device id.
        assertEquals("bike-1", IWeechBookingManager.getServicePushTitlePostfix(IWeechBookingManager.getInstance(activity).getCurrentBookings()));
        // the handler gets as far as Robolectric lets it: there are no Play services
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("auto unlock: PLAY_SERVICES_NOT_AVAILABLE")));
    }
}
