/*
 * Declares login, logout, permission and access-token operations for several sign-in providers.
 * Asynchronous results arrive through a Callback. Only isFBLoggedIn and isLoggedIn answer
 * directly.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface LoginFactory {
    void facebookLogin(String extraParams, ArrayList<String> permissions, Callback<Object> callback);

    boolean isFBLoggedIn();

    boolean isLoggedIn();

    void registerAccessTokenChange(Callback<Object> callback);

    /**
     * Takes no callback, so it cannot name which registration from registerAccessTokenChange to
     * drop.
     */
    void unregisterAccessTokenChange();

    /**
     * The single-argument overload below takes only the access token.
     */
    void openTobitSession(String appId, String appSecret, String username);

    void login(String email, Callback<Object> callback);

    void requestPermissions(String extraParams, ArrayList<String> permissions, Callback<Boolean> callback);

    /**
     * logout and logoutUser are separate no-argument methods.
     */
    void logout();

    void logoutUser();

    void renewTobitAccessToken();

    /**
     * newAddresses is an array placed after the callback.
     */
    void authProviderLogin(AuthProvidersLoginCall.AuthProvider authProvider, Callback<Object> callback, String[] newAddresses);

    void silentFacebookConnect();

    void chaynsLocationBrowserLogin();

    void openOPMTapp(ArrayList<String> externalPaysystemIds);

    void notifyAutoLoginResult(boolean dataUpdated);

    void openTobitSession(String accessToken);
}
