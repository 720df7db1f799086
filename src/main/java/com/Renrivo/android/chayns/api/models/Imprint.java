package com.Renrivo.android.chayns.api.models;

/**
 * Where a site's imprint and privacy statement are: the tapp and the URL parameters to open it with.
 */
public class Imprint {
    /**
     * Without these members in the JSON, the ids stay 0 and the params null.
     */
    private int imprintTappId;
    private String imprintParam;
    private int privacyTappId;
    private String privacyParam;

    public int getImprintTappId() {
        return imprintTappId;
    }

    public String getImprintParam() {
        return imprintParam;
    }

    public int getPrivacyTappId() {
        return privacyTappId;
    }

    public String getPrivacyParam() {
        return privacyParam;
    }
}
