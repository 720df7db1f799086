package com.Renrivo.android.slitte.manager;

import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;

/** Options and permission of the Nearby BLE scan that looks for bike and door beacons. */
public final class NearbyForegroundScanManager {

    private NearbyForegroundScanManager() {
    }

    /** The permission a BLE scan needs: the location. */
    public static PermissionManager.PERMISSIONS getNeccessaryPermissions() {
        // A BLE scan needs the location permission on Android, so this is the only one asked for.
        return PermissionManager.PERMISSIONS.LOCATION;
    }

    /** Nearby client options that use BLE only. */
    public static MessagesOptions getBleOptions() {
        // Limited to BLE, so Nearby doesn't ask for any other medium.
        return new MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build();
    }

    /** A subscription that looks for beacons over BLE only. */
    public static SubscribeOptions getBleSubscribeOptions() {
        return new SubscribeOptions.Builder().setStrategy(Strategy.BLE_ONLY).build();
    }
}
