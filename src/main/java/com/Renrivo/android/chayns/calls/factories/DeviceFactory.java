package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * Functions of the device.
 */
public interface DeviceFactory {
    /**
     * Lets the user speak; the callback gets the recognised phrases, or null when it was
     * cancelled.
     */
    void speechToText(Callback<ArrayList<String>> callback);
}
