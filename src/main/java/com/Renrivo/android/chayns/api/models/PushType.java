package com.Renrivo.android.chayns.api.models;

/**
 * A type of push a site sends, with the text shown in the push settings.
 */
public class PushType {
    /**
     * Without these members in the JSON, the id is 0 and the texts are null.
     */
    private int id;
    private String name;
    private String summary;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }
}
