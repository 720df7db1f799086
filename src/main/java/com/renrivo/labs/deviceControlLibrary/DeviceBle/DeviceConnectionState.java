package com.renrivo.labs.deviceControlLibrary.DeviceBle;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;

/**
 * Connection state of a device.
 */
public enum DeviceConnectionState {
    DISCONNECTED(ProgressType.ON_DISCONNECTED),
    CONNECTING(ProgressType.ON_CONNECTING),
    CONNECTED(ProgressType.ON_CONNECTED),
    /**
     * Comes after CONNECTED once the module takes commands; the lock modules report it by a post
     * after ON_CONNECTED.
     */
    CONNECTION_READY(ProgressType.ON_CONNECTION_READY),
    DISCONNECTING(ProgressType.ON_DISCONNECTING);

    private final ProgressType progressType;

    DeviceConnectionState(ProgressType progressType) {
        this.progressType = progressType;
    }

    /**
     * The progress type that reports a change into this state.
     */
    public ProgressType parse() {
        return progressType;
    }
}
