package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

/**
 * Settings of a site (location): the Facebook permissions its login asks for and its design.
 */
public class LocationSettings {
    private ArrayList<String> fbPermissions;
    private Design design;

    /**
     * Never null.
     */
    public ArrayList<String> getFbPermissions() {
        // The empty list returned is not stored, so adding to it does not change the settings.
        return fbPermissions != null ? fbPermissions : new ArrayList<>();
    }

    public Design getDesign() {
        return design;
    }

    /**
     * Gson uses the default constructor, so canvasOpacity stays 1 when the JSON lacks it.
     */
    public static class Design {
        /** Colour as {@code #rrggbb}, or null. */
        private String backgroundColor;
        /** Opacity of the page's canvas over the background, 0 to 1. */
        private float canvasOpacity = 1;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public float getCanvasOpacity() {
            return canvasOpacity;
        }
    }
}
