package com.Renrivo.android.chayns.calls.data;

/**
 * The device's push token and the service it belongs to.
 */
public class PushTokenInformation {
    private final String token;
    private final String service;

    /**
     * Stores both values as given; neither is checked for null.
     */
    public PushTokenInformation(String token, String service) {
        this.token = token;
        this.service = service;
    }
}
