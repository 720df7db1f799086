package com.Renrivo.android.chayns.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * How a tapp is shown: in the normal frame or exclusively (full width, without the frame).
 */
public class LayoutOptions {
    private ViewModes viewMode;

    /**
     * The view mode; NORMAL when the JSON names none.
     */
    public ViewModes getViewMode() {
        // Also covers an unknown value, which Gson reads as null.
        return viewMode != null ? viewMode : ViewModes.NORMAL;
    }

    /**
     * In the JSON as numbers (0, 1) or by name.
     */
    public enum ViewModes {
        /**
         * Gson reads a JSON number 0 as the string "0", so numbers and names both match. Writing
         * gives "0".
         */
        @SerializedName(value = "0", alternate = {"NORMAL"})
        NORMAL,
        @SerializedName(value = "1", alternate = {"EXCLUSIVE"})
        EXCLUSIVE
    }
}
