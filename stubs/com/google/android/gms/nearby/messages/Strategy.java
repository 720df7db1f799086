/*
 * Stand-in for Google's Nearby Messages library (play-services-nearby), which is not served here:
 * how a subscription looks for messages.
 */
package com.google.android.gms.nearby.messages;

/** How a subscription looks for messages: by default or by Bluetooth LE only. */
public class Strategy {

    public static final Strategy DEFAULT = new Strategy(false);
    public static final Strategy BLE_ONLY = new Strategy(true);

    private final boolean mBleOnly;

    private Strategy(boolean bleOnly) {
        mBleOnly = bleOnly;
    }
}
