package com.Renrivo.android.chayns.calls.data.push;

/**
 * A push notification as the page receives it (serialized by gson).
 */
public class JsonPushEventModel {
    private String title;
    private String message;
    private Integer tappId;
    private String urlParameter;
    private long timestamp;
}
