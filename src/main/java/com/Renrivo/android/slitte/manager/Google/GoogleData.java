package com.Renrivo.android.slitte.manager.Google;

import android.net.Uri;

/**
 * Google's OAuth 2 endpoints for the sign-in in a web view (used where Google Play services are
 * missing): the page that asks for an authorization code, and the token request that trades
 * the code for an id token. The client id and secret are placeholders of this build.
 */
public final class GoogleData {

    static final String CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_GOOGLE_WEB_CLIENT_SECRET";
    static final String REDIRECT_URI = "https://login.portal.example/redirect/v3/index.html";

    /**
     * Built once from constants; REDIRECT_URI is inserted unencoded and must match the one in
     * getTokenUrl exactly, or the code is refused.
     */
    public static final String AUTH_CODE_URL = "https://accounts.google.com/o/oauth2/v2/auth"
            + "?client_id=" + CLIENT_ID
            + "&redirect_uri=" + REDIRECT_URI
            + "&response_type=code"
            + "&scope=openid%20email%20profile";

    private GoogleData() {
    }

    /** The token endpoint's URL that trades {@code code} for tokens (POST). */
    public static String getTokenUrl(String code) {
        // appendQueryParameter encodes each value, so the code can be passed exactly as received.
        return Uri.parse("https://oauth2.googleapis.com/token").buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("client_secret", CLIENT_SECRET)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("grant_type", "authorization_code")
                .build().toString();
    }
}
