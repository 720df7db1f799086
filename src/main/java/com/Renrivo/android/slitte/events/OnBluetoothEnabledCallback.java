package com.Renrivo.android.slitte.events;

/** Posted when Bluetooth was switched on at the app's request. */
public class OnBluetoothEnabledCallback {
}
