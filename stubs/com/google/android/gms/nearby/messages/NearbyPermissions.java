/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * the permissions a messages client asks for.
 */
package com.google.android.gms.nearby.messages;

/** What a messages client may use. */
public final class NearbyPermissions {

    public static final int DEFAULT = -1;
    public static final int BLE = 2;

    private NearbyPermissions() {
    }
}
