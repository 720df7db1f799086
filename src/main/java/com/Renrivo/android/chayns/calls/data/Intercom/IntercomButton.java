package com.Renrivo.android.chayns.calls.data.Intercom;

/**
 * Button of a header option: its text (an icon name for ICON buttons) and its type
 * ({@link BUTTON_TYPE} ordinal).
 */
public class IntercomButton {
    private String text;
    /**
     * Ordinal of BUTTON_TYPE: 0 is NORMAL and 1 is ICON. Reordering the enum changes what stored
     * numbers mean.
     */
    private int type;

    public IntercomButton(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public enum BUTTON_TYPE {
        NORMAL, ICON
    }
}
