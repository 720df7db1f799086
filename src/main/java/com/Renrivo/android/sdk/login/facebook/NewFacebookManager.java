package com.Renrivo.android.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.tobit.models.LoginCallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The user's Facebook session, through the Facebook SDK's current access token (facebook-core).
 * <p>
 * The Facebook login dialog belongs to the SDK's login module (facebook-login), which this
 * build doesn't include: {@link #login} and {@link #requestPermissions} succeed with a current
 * token that holds the asked permissions, and report failure otherwise.
 */
public class NewFacebookManager {

    private static final String PERMISSION_FRIENDS = "user_friends";

    private static NewFacebookManager INSTANCE;

    private Runnable m_tokenChangedListener;
    private String m_lastToken;

    private NewFacebookManager() {
    }

    public static synchronized NewFacebookManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewFacebookManager();
        }
        return INSTANCE;
    }

    /**
     * Null before the SDK is initialised, so no getter calls into it then. An expired token counts
     * as none.
     */
    private static AccessToken currentToken() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired() ? token : null;
    }

    /**
     * Loads the stored access token of the app id {@code appIdRes} and has the SDK refresh it.
     */
    public void initAccessToken(Context context, int appIdRes) {
        String appId = context.getString(appIdRes);
        AccessToken token = currentToken();
        // Only a token of this app id is refreshed. Otherwise m_lastToken stays as it was and
        // nothing is requested.
        if (token != null && appId.equals(token.getApplicationId())) {
            m_lastToken = token.getToken();
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    // The listener runs only if the refreshed token string differs from the last
                    // one seen.
                    onTokenMaybeChanged();
                }

                @Override
                public void OnTokenRefreshFailed(com.facebook.FacebookException exception) {
                }
            });
        }
    }

    /** The listener runs whenever this manager sees the access token change. */
    public void startTracking(Runnable onTokenChanged) {
        m_tokenChangedListener = onTokenChanged;
        AccessToken token = currentToken();
        // The token at start is remembered, so only a later real change fires the listener.
        m_lastToken = token != null ? token.getToken() : null;
    }

    public void stopTracking() {
        m_tokenChangedListener = null;
    }

    private void onTokenMaybeChanged() {
        AccessToken token = currentToken();
        String value = token != null ? token.getToken() : null;
        // A change is value↔null or another value; null before and after is no change.
        boolean changed = value == null ? m_lastToken != null : !value.equals(m_lastToken);
        m_lastToken = value;
        if (changed && m_tokenChangedListener != null) {
            m_tokenChangedListener.run();
        }
    }

    /** Ends the Facebook session and posts {@link OnLogoutDoneEvent}. */
    public void logout() {
        if (FacebookSdk.isInitialized()) {
            // Cleared before the check below, so a logout of a held token fires the listener. The
            // event is posted even without an initialised SDK.
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
        onTokenMaybeChanged();
        EventBus.getInstance().post(new OnLogoutDoneEvent());
    }

    /** @return the current access token, {@code null} without a valid one */
    public String getAccessToken() {
        AccessToken token = currentToken();
        return token != null ? token.getToken() : null;
    }

    /** @return the Facebook user id of the current token */
    public String getID() {
        AccessToken token = currentToken();
        return token != null ? token.getUserId() : null;
    }

    public String getProfilePicture() {
        Profile profile = FacebookSdk.isInitialized() ? Profile.getCurrentProfile() : null;
        if (profile == null) {
            return null;
        }
        // The picture's URI for 200×200 pixels.
        Uri uri = profile.getProfilePictureUri(200, 200);
        return uri != null ? uri.toString() : null;
    }

    /** Reports whether a valid token is there (the login dialog is not part of this build). */
    public void login(Activity activity, CallbackManager callbackManager, LoginCallback<Boolean> callback) {
        boolean loggedIn = currentToken() != null;
        // Updates m_lastToken and fires the listener if the token changed; the callback runs
        // synchronously.
        onTokenMaybeChanged();
        if (callback != null) {
            callback.onResult(loggedIn);
        }
    }

    /** Reports whether the current token holds all these permissions. */
    public void requestPermissions(Activity activity, CallbackManager callbackManager, List<String> permissions, LoginCallback<Boolean> callback) {
        AccessToken token = currentToken();
        // A null list asks for nothing, so any valid token counts as granted.
        boolean granted = token != null && (permissions == null || token.getPermissions().containsAll(permissions));
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    /** Posts a check-in at the place (a Facebook page id) to the user's feed; {@code done} runs on success. */
    public void checkIn(Activity activity, CallbackManager callbackManager, String placeId, Runnable done) {
        AccessToken token = currentToken();
        if (token == null || placeId == null) {
            // Without a token or place nothing is sent, and done does not run.
            return;
        }
        Bundle params = new Bundle();
        params.putString("place", placeId);
        new GraphRequest(token, "/me/feed", params, HttpMethod.POST, response -> {
            // done runs only for an error-free answer; on failure the caller hears nothing.
            if (response.getError() == null && done != null) {
                done.run();
            }
        }).executeAsync();
    }

    /**
     * Loads the user's friends ("data" of /me/friends); the callback gets {@code null} without a
     * token, without the friends permission (when {@code requestPermission}) or on an error.
     */
    public void requestFriends(Activity activity, CallbackManager callbackManager, boolean requestPermission, IValueCallback<JSONArray> callback) {
        AccessToken token = currentToken();
        // The permission is checked only when asked; callback must not be null, it is called
        // unchecked.
        if (token == null || (requestPermission && !token.getPermissions().contains(PERMISSION_FRIENDS))) {
            callback.callback(null);
            return;
        }
        new GraphRequest(token, "/me/friends", null, HttpMethod.GET, response -> {
            JSONObject json = response.getJSONObject();
            // Null on an error or when the answer has no "data" array.
            callback.callback(response.getError() == null && json != null ? json.optJSONArray("data") : null);
        }).executeAsync();
    }
}
