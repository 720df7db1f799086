package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The push setting of one site the user follows: whether its messages come, and what the
 * push settings list shows of the site (name, icon, colours). Kept as JSON (gson).
 */
public class MyChaynsPushData {

    @SerializedName("siteId")
    private String siteId;
    @SerializedName("locationId")
    private int locationId;
    @SerializedName("name")
    private String name;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("color")
    private String color;
    @SerializedName("colorMode")
    private int colorMode;
    @SerializedName("enabled")
    private boolean enabled;

    /** The setting for a site from what the app sends to the server (its JSON fields {@code siteId}, {@code enabled}). */
    public MyChaynsPushData(MyChaynsPushContents contents) {
        // Going through a JSON tree maps fields whose JSON names match. Only siteId and enabled
        // are kept; location, name, icon and colours come later from setSiteInfo.
        Gson gson = new Gson();
        MyChaynsPushData data = gson.fromJson(gson.toJsonTree(contents), MyChaynsPushData.class);
        // A null contents becomes a JSON null, and fromJson gives null for it; then every field
        // keeps its default (enabled false).
        if (data != null) {
            siteId = data.siteId;
            enabled = data.enabled;
        }
    }

    public String getSiteId() {
        return siteId;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The site's main colour as hex digits without '#'. */
    public String getColor() {
        return color;
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Takes the site's location id, name, icon and colours from its info. */
    public void setSiteInfo(MyChaynsPushData site) {
        // siteId and enabled are left as they are, so the user's push choice survives taking over
        // the site's info. site must not be null.
        locationId = site.locationId;
        name = site.name;
        iconUrl = site.iconUrl;
        color = site.color;
        colorMode = site.colorMode;
    }
}
