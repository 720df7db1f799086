package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * Login, session and permission operations.
 */
public interface LoginFactory {
    void facebookLogin(String permissions, ArrayList<String> openPages, Callback<Object> callback);

    boolean isFBLoggedIn();

    boolean isLoggedIn();

    void registerAccessTokenChange(Callback<Object> callback);

    void unregisterAccessTokenChange();

    /**
     * The single-argument overload below takes only the email address.
     */
    void openTobitSession(String email, String redirectUrl, String invisible);

    void login(String email, Callback<Object> callback);

    void requestPermissions(String openPages, ArrayList<String> permissions, Callback<Boolean> callback);

    void logout();

    void logoutUser();

    void renewTobitAccessToken();

    /**
     * The parameter named silent is of type AuthProvider.
     */
    void authProviderLogin(AuthProvidersLoginCall.AuthProvider silent, Callback<Object> callback, String[] newAddresses);

    void silentFacebookConnect();

    void chaynsLocationBrowserLogin();

    void openOPMTapp(ArrayList<String> openPages);

    void notifyAutoLoginResult(boolean success);

    void openTobitSession(String email);
}
