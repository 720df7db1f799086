package com.Renrivo.android.chayns.api.models;

/**
 * Whether the user gets the pushes of a site.
 */
public class MyChaynsPushContents {
    /**
     * Has setters only. Gson reads the fields directly when it serialises the object.
     */
    private String siteId;
    private boolean enabled;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
