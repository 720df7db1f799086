package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/** A site found by the site search (JSON, gson); its icon drawable is set once it is loaded. */
public class SiteSearchResult {

    @SerializedName("siteId")
    private String siteId;
    @SerializedName("locationId")
    private int locationId;
    @SerializedName("locationName")
    private String locationName;
    @SerializedName("icon")
    private String icon;
    /**
     * Latitude and longitude are 0.0 when the JSON lacks them.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("userIsKnown")
    private boolean userIsKnown;
    @SerializedName("color")
    private String color;
    @SerializedName("colorMode")
    private int colorMode;
    @SerializedName("isFavourite")
    private boolean favourite;

    /**
     * transient: gson neither reads nor writes it. It stays null until the icon has been loaded
     * and set.
     */
    private transient Drawable iconDrawable;

    public String getSiteId() {
        return siteId;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    /** The URL of the site's icon. */
    public String getIcon() {
        return icon;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Whether the user is known at the site. */
    public boolean isUserIsKnown() {
        return userIsKnown;
    }

    public String getColor() {
        return color;
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
