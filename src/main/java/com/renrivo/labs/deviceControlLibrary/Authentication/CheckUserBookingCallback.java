package com.renrivo.labs.deviceControlLibrary.Authentication;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;

/**
 * Result of BackendAuthentication.authenticateUser.
 */
public interface CheckUserBookingCallback {
    /**
     * @param tobitServerConnected true when the booking was checked by the backend
     * @param key                  the key to use, null when the module holds none
     */
    void onAuthenticated(boolean tobitServerConnected, DeviceKey key, boolean keyCreated, boolean keyUpdated);

    /**
     * Called in place of onAuthenticated; each authenticateUser call gets exactly one of the two.
     */
    void onError(DeviceException deviceException);
}
