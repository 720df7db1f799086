package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;

/**
 * Answer of a login with an external provider: the provider's token or authorization code, the
 * state ({@link AuthProvidersLoginCall.LoginStates} value) and an error text.
 */
public class AuthLoginResponse {
    /**
     * provider and token are fixed at construction. The other fields are set afterwards and keep 0
     * or null if never set.
     */
    private final AuthProvidersLoginCall.AuthProvider provider;
    private final String token;
    /**
     * Holds a LoginStates value as a number. It is 0 until setLoginState is called.
     */
    private int loginState;
    private String error;
    private String authorizationCode;
    private String redirectURI;

    public AuthLoginResponse(AuthProvidersLoginCall.AuthProvider provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setRedirectURI(String redirectURI) {
        this.redirectURI = redirectURI;
    }
}
