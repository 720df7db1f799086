package com.Renrivo.android.chayns.api.models;

/**
 * Badge of a tapp: its text and type (1 = counter).
 */
public class Suffix {
    private View text;
    /**
     * 0 when the JSON lacks the type, so the badge is not a counter.
     */
    private int type;

    public View getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
