/*
 * Wraps a site search or nearby result as a list row model. It copies the name, ids, icon, colour
 * and favourite flag, builds grey-outline and amber-filled star drawables for the favourite
 * toggle, and derives a distance subtitle. getDistanceFromCurrentPos measures the great-circle
 * distance to a position stored in preferences, and formatDistance turns that into metres or
 * kilometres. A distance of -1 means unknown and leaves the subtitle null. Equality depends on the
 * location id alone.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.text.NumberFormat;
import java.util.Locale;

public class SiteSearchCheckBox {

    private String siteID;
    private int locationID;
    private String m_title;
    private String m_subtitle = null;
    private String siteIcon;
    public enum States {UNCHECKED, CHECKED}
    private boolean enabled = false;

    /**
     * Icon image taken from the result, or replaced later through setSiteIcon.
     */
    private Drawable m_siteIcon = null;
    private Drawable m_dUnChecked;
    private Drawable m_dChecked;
    private boolean m_userIsKnown;
    /**
     * Distance in metres from the stored position, or -1 when no position could be read.
     */
    private double distance;
    private String color;
    private int colorMode;
    private boolean isFavourite;

    /**
     * Set only by the search-result constructor; stays null for rows built from a
     * SiteNearbyResult.
     */
    private SiteSearchResult siteSearchResult;

    public SiteSearchCheckBox(SiteSearchResult siteSearchResult) {
        this.siteSearchResult = siteSearchResult;
        m_title = siteSearchResult.getLocationName();
        siteIcon = this.siteSearchResult.getIcon();
        siteID = this.siteSearchResult.getSiteId();
        locationID = this.siteSearchResult.getLocationId();
        m_siteIcon = this.siteSearchResult.getIconDrawable();

        // Both star drawables are built once per row, so a later setFavourite only changes which
        // one getDrawable returns.
        m_dUnChecked = new BitmapDrawable(SlitteApp.getAppContext().getResources(), SlitteApp.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.REGULAR));
        // mutate() gives this drawable its own state, so the colour filter set next does not
        // spread to other drawables that share it.
        m_dUnChecked.mutate();
        m_dUnChecked.setColorFilter(Color.parseColor("#7e7e7e"), PorterDuff.Mode.SRC_ATOP);

        m_dChecked = new BitmapDrawable(SlitteApp.getAppContext().getResources(), SlitteApp.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.SOLID));
        m_dChecked.mutate();
        m_dChecked.setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.SRC_ATOP);

        distance = getDistanceFromCurrentPos(siteSearchResult.getLatitude(), siteSearchResult.getLongitude());
        m_userIsKnown = this.siteSearchResult.isUserIsKnown();
        // The -1 sentinel from getDistanceFromCurrentPos skips formatting, so an unknown position
        // leaves the subtitle null.
        if (distance > -1) {
            String dist = formatDistance(distance);
            if (dist != null) {
                m_subtitle = formatDistance(distance);
            }
        }
        color = siteSearchResult.getColor();
        colorMode = siteSearchResult.getColorMode();
        isFavourite = siteSearchResult.isFavourite();
    }

    /**
     * Fills the same fields as the search-result constructor, but leaves siteSearchResult null, so
     * getSiteSearchResult returns null for these rows.
     */
    public SiteSearchCheckBox(SiteNearbyResult siteNearbyResult) {
        m_title = siteNearbyResult.getLocationName();
        siteIcon = siteNearbyResult.getIcon();
        siteID = siteNearbyResult.getSiteId();
        locationID = siteNearbyResult.getLocationId();
        m_siteIcon = siteNearbyResult.getIconDrawable();

        m_dUnChecked = new BitmapDrawable(SlitteApp.getAppContext().getResources(), SlitteApp.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.REGULAR));
        m_dUnChecked.mutate();
        m_dUnChecked.setColorFilter(Color.parseColor("#7e7e7e"), PorterDuff.Mode.SRC_ATOP);

        m_dChecked = new BitmapDrawable(SlitteApp.getAppContext().getResources(), SlitteApp.faIconAsBitmap("fa-star", false, Iconify.FAIconStyle.SOLID));
        m_dChecked.mutate();
        m_dChecked.setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.SRC_ATOP);

        distance = getDistanceFromCurrentPos(siteNearbyResult.getLatitude(), siteNearbyResult.getLongitude());
        m_userIsKnown = siteNearbyResult.isUserIsKnown();
        if (distance > -1) {
            String dist = formatDistance(distance);
            if (dist != null) {
                m_subtitle = formatDistance(distance);
            }
        }
        color = siteNearbyResult.getColor();
        colorMode = siteNearbyResult.getColorMode();
        isFavourite = siteNearbyResult.isFavourite();
    }

    public void setSiteIcon(Drawable m_SiteIcon) {
        this.m_siteIcon = m_SiteIcon;
    }

    public Drawable geSiteIcon() {
        return m_siteIcon;
    }

    public boolean isUserKnown() {
        return m_userIsKnown;
    }

    public String getTitle() {
        return m_title;
    }

    /**
     * Returns the filled amber star when the row is a favourite and the grey outline star
     * otherwise.
     */
    public Drawable getDrawable() {
        Drawable dDrawable;
		dDrawable = m_dUnChecked;
        if (isFavourite) {
            dDrawable = m_dChecked;
        }
        return dDrawable;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getSiteID() {
        return siteID;
    }

    public SiteSearchResult getSiteSearchResult() {
        return siteSearchResult;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSiteIcon() {
        return siteIcon;
    }

    public String getSubtitle() {
        return m_subtitle;
    }

    public String getColor() {
        return color;
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        this.isFavourite = favourite;
    }

    /**
     * Below 1000 m the value is floored and shown in metres; from 1000 m it is shown in kilometres
     * with at most one decimal and a German decimal comma. For example, 850.7 gives "850 m" and
     * 1234 gives 1.234, which prints as "1,2 km". Negative input below -1 returns null.
     */
    private String formatDistance(double distance) {
        String result = null;
        String metricString = " m";

        if (distance > -1) {

            if (distance / 1000 < 1) {
                distance = Math.floor(distance);
            } else {
                metricString = " km";
                distance /= 1000;
            }

            NumberFormat df = NumberFormat.getNumberInstance(Locale.GERMAN);
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(0);

            result = df.format(distance) + metricString;
        }
        return result;
    }

    /**
     * Reads the current position from the string preferences PREF_LOCATION_LAT and
     * PREF_LOCATION_LONG and returns the haversine distance in metres, or -1 if either coordinate
     * is missing or unparsable.
     */
    private double getDistanceFromCurrentPos(double lat, double lon) {
        double distance = -1L;
        double currentLat = -1;
        double currentLong = -1;

        try {
            // A missing preference hands null to parseDouble, which throws; the catch keeps the
            // coordinate at -1. If only the longitude fails, the latitude is already set, but the
            // check below still skips the calculation.
            currentLat = Double.parseDouble(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", null));
            currentLong = Double.parseDouble(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored coordinate of exactly -1 counts as absent too.
        if (currentLat != -1L && currentLong != -1L) {
            int R = 6371; // Radius of the earth
            double latDistance = deg2rad(currentLat - lat);
            double lonDistance = deg2rad(currentLong - lon);
            // a is the haversine term sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), and c is
            // the central angle in radians. Multiplied by the earth radius in km and by 1000, it
            // gives metres.
            double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(deg2rad(lat)) * Math.cos(deg2rad(currentLat)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            distance = R * c * 1000; // convert to meters
        }

        return distance;
    }

    /**
     * Two rows are equal whenever their location ids match, whatever their site id or title.
     * Changing the id through setLocationID therefore changes which rows compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SiteSearchCheckBox) {

            SiteSearchCheckBox siteSearchCheckBox = (SiteSearchCheckBox) o;

            if (this.locationID == siteSearchCheckBox.getLocationID()) {
                return true;
            }
        }

        return false;
    }

    private double deg2rad(double deg) {
        return deg * (Math.PI / 180);
    }
}
