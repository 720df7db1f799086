/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): the tokens of a sign-in; without a signed-in user every one is null.
 */
package com.amazon.identity.auth.device.api.authorization;

/** Access token, authorization code and redirect URI of a sign-in. */
public class AuthorizeResult {

    private final String mAccessToken;
    private final String mAuthorizationCode;
    private final String mRedirectUri;

    public AuthorizeResult(String accessToken, String authorizationCode, String redirectUri) {
        mAccessToken = accessToken;
        mAuthorizationCode = authorizationCode;
        mRedirectUri = redirectUri;
    }

    /** The user's access token, null when nobody is signed in. */
    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    public String getRedirectURI() {
        return mRedirectUri;
    }
}
