package com.Renrivo.android.chayns.api.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * A tapp (page) of a site as pages hand it to the app. The JSON names are those of the app's
 * {@code Tab}, which is built from a Tapp by its JSON.
 */
public class Tapp {
    /**
     * Only id has a getter. The other fields are used by serialising the Tapp back to JSON.
     */
    private int id;
    private String internalName;
    private String showName;
    private String icon;
    private Integer iconStyle;
    private String iconUrl;
    private String iconBase64;
    private String url;
    private Suffix suffix;
    private LayoutOptions layoutOptions;
    /**
     * The JSON key differs from the field name. The Tab reads it under that key.
     */
    @SerializedName("isChaynsIdTapp")
    private boolean chaynsIdTapp;
    private boolean injectHeader;
    private boolean hideTitleImage;
    private boolean hideBackgroundIcon;
    /** Kept as the page sent it; the app's Tab reads it. */
    private JsonElement subTapp;

    public int getId() {
        return id;
    }
}
