package com.Renrivo.android.chayns.calls.data.push;

/**
 * A push notification as the page receives it (serialized by gson).
 */
public class JsonPushEventModel {
    private String title;
    private String message;
    /**
     * tappId is an Integer and may be null; gson by default leaves null fields out of the JSON.
     */
    private Integer tappId;
    private String urlParameter;
    private long timestamp;

    public JsonPushEventModel(String title, String message, Integer tappId, String urlParameter, long timestamp) {
        this.title = title;
        this.message = message;
        this.tappId = tappId;
        this.urlParameter = urlParameter;
        this.timestamp = timestamp;
    }
}
