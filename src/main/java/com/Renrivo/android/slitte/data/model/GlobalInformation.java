package com.Renrivo.android.slitte.data.model;

import android.content.Context;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.google.gson.annotations.SerializedName;

/**
 * What a tapp's page is told when the user's access token changed (login, logout, renewal): the
 * new token, who is logged in, the app's version, and which site and tapp the page belongs to.
 * Handed to the page as JSON.
 */
public class GlobalInformation extends com.Renrivo.android.chayns.calls.data.GlobalInformation {

    @SerializedName("personId")
    private final String personId;
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("lastName")
    private final String lastName;

    /**
     * Everything is read once, here. A later login, logout or token renewal needs a new object. A
     * null tab leaves tappId null.
     */
    public GlobalInformation(Tab tab) {
        Context context = SlitteApp.getAppContext();
        LoginManager loginManager = LoginManager.getInstance();
        boolean loggedIn = loginManager.isLoggedIn();

        siteId = SlitteApp.getSiteID();
        locationId = context.getResources().getInteger(R.integer.locationid);
        tappId = tab != null ? tab.getTappID() : null;
        // Logged out, the token and the person fields below are null, which is how the page tells
        // the logged-out state.
        accessToken = loggedIn ? loginManager.getWebToken() : null;
        appVersion = String.valueOf(StaticMethods.getVersionCode(context));

        personId = loggedIn ? loginManager.getPersonID() : null;
        firstName = loggedIn ? loginManager.getFirstName() : null;
        lastName = loggedIn ? loginManager.getLastName() : null;
    }
}
