package com.renrivo.labs.deviceControlLibrary.DeviceBle;

/**
 * Called once the device is disconnected.
 */
public interface DisconnectCallback {
    /**
     * Has no parameters, so it tells only that the link is gone, not why.
     */
    void onDisconnected();
}
