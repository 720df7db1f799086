package com.Renrivo.android.chayns.api.models;

/**
 * A value as shown to the user.
 */
public class View {
    /**
     * Null when the JSON lacks it.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
