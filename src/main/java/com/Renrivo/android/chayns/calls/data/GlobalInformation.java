package com.Renrivo.android.chayns.calls.data;

/**
 * What a page learns about the app, its site and its user. The app's
 * {@code slitte.data.model.GlobalInformation} is this type (it extends it), so there is one
 * class for both names.
 */
public class GlobalInformation {
    /**
     * Protected so that the app's subclass can fill them. The boxed ids may be null.
     */
    protected String siteId;
    protected Integer locationId;
    protected Integer tappId;
    protected String accessToken;
    protected String appVersion;
}
