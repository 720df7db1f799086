package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's login session: its tokens (short = access token, a JWT; long = renew token), the
 * login type, the user data of the short token and the user's UAC groups. It is kept in the
 * app's data, so it survives a restart, and reports every change of its status to the
 * {@link LoginInterface} on the main thread.
 * <p>
 * Server calls (credential login, token renewal, id token) go to the auth server: the setting
 * {@code PREF_AUTH_SERVER_URL} (default SharedPreferences) or else the resource string
 * {@code sdk_auth_server_url}. They run in the background.
 */
public class SessionV2 {

    public static final String PREF_AUTH_SERVER_URL = "PREF_AUTH_SERVER_URL";
    /** Setting (default SharedPreferences) that holds the login type's ordinal. */
    public static final String PREF_LOGIN_TYPE = "LOGIN_TYPE";
    /**
     * After a renewal, onLogin gets this message with LOGGED_IN as both old and new status.
     */
    static final String MESSAGE_RENEWED = "ShortToken renewed successfully";

    /**
     * The session's own prefs file; the login type's ordinal also goes to the default prefs.
     */
    private static final String PREFS = "sdk_login_session";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static SessionV2 s_activeSession;

    private final Context m_context;
    /**
     * Every LoginInterface and LoginCallback call is posted here, so listeners always run on the
     * main thread.
     */
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 15 s connect and read timeouts. execute() blocks, so all calls run on TaskExecutor.
     */
    private final OkHttpClient m_httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private LoginInterface m_loginInterface;

    private int m_locationID;
    private String m_siteID;
    private String m_appVersion;

    private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
    private LoginTypes m_loginType;
    private String m_shortToken;
    private String m_longToken;
    private String m_idToken;
    private ShortTokenData m_shortTokenData;
    private ArrayList<UACGroup> m_uacGroups;

    private SessionV2(Context context) {
        m_context = context;
        restore();
    }

    /**
     * @return the app's session (loaded from the app's data on the first call for the app); the interface and
     * the values of {@code data} ("locationId", "siteId", "appVersion") are taken over on each call
     */
    public static synchronized SessionV2 getActiveSession(Context context, LoginInterface loginInterface, Bundle data) {
        Context appContext = context.getApplicationContext();
        // A new session, re-read from prefs, only when the application context differs; otherwise
        // the in-memory state is reused.
        if (s_activeSession == null || s_activeSession.m_context != appContext) {
            s_activeSession = new SessionV2(appContext);
        }
        // Replaced on each call: only the latest caller's interface gets notifications.
        s_activeSession.m_loginInterface = loginInterface;
        if (data != null) {
            // Keys missing from data keep their previous values.
            s_activeSession.m_locationID = data.getInt("locationId", s_activeSession.m_locationID);
            s_activeSession.m_siteID = data.getString("siteId", s_activeSession.m_siteID);
            s_activeSession.m_appVersion = data.getString("appVersion", s_activeSession.m_appVersion);
        }
        return s_activeSession;
    }

    // --- opening and closing

    /** Opens the session with an access token the user got at login (web login, provider login). */
    public void openSession(LoginTypes loginType, String accessToken) {
        // A null or empty token is ignored and nothing is reported.
        if (accessToken == null || accessToken.isEmpty()) {
            return;
        }
        SessionStatus old;
        synchronized (this) {
            // The old status is read under the same lock as the change, so the reported transition
            // matches what was saved.
            old = m_sessionStatus;
            m_loginType = loginType;
            setShortToken(accessToken);
            m_sessionStatus = SessionStatus.LOGGED_IN;
            save();
        }
        notifyLogin(SessionStatus.LOGGED_IN, old, "Session opened");
    }

    /**
     * Opens the session with app credentials: the auth server answers the user's tokens
     * ({@code {"token": "..", "renewToken": ".."}}). The callback gets whether it worked.
     */
    public void openSession(String appID, String appSecret, String username, int locationID, LoginCallback<Boolean> callback) {
        m_locationID = locationID;
        TaskExecutor.executeAsynchronous(() -> {
            boolean success = false;
            try {
                // A null siteId or appVersion leaves that key out, since org.json put with null
                // removes it.
                JSONObject body = new JSONObject()
                        .put("appId", appID)
                        .put("appSecret", appSecret)
                        .put("username", username)
                        .put("locationId", locationID)
                        .put("siteId", m_siteID)
                        .put("appVersion", m_appVersion);
                JSONObject answer = post("token", body, null);
                String token = answer != null ? answer.optString("token", null) : null;
                if (token != null && !token.isEmpty()) {
                    SessionStatus old;
                    synchronized (this) {
                        old = m_sessionStatus;
                        m_loginType = LoginTypes.Tobit;
                        setShortToken(token);
                        // The renew token may be missing; forceRenewToken then renews with the
                        // short token.
                        m_longToken = answer.optString("renewToken", null);
                        m_sessionStatus = SessionStatus.LOGGED_IN;
                        save();
                    }
                    success = true;
                    notifyLogin(SessionStatus.LOGGED_IN, old, "Session opened");
                }
            } catch (IOException | JSONException e) {
                success = false;
            }
            if (callback != null) {
                final boolean result = success;
                // Posted after notifyLogin on the same handler, so onLogin runs before the
                // callback.
                m_mainHandler.post(() -> callback.onResult(result));
            }
        });
    }

    /** Closes the session: tokens, user data and groups are gone, the status is NOT_LOGGED_IN. */
    public void logout() {
        SessionStatus old;
        synchronized (this) {
            old = m_sessionStatus;
            // clearSession also saves; logout reports NOT_LOGGED_IN even when there was no
            // session.
            clearSession();
        }
        notifyLogin(SessionStatus.NOT_LOGGED_IN, old, "Logged out");
    }

    /** Drops the session's data without reporting it. */
    public synchronized void clearSession() {
        m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
        m_loginType = null;
        m_shortToken = null;
        m_longToken = null;
        m_idToken = null;
        m_shortTokenData = null;
        m_uacGroups = null;
        // Saving with no login type writes None (0) to PREF_LOGIN_TYPE.
        save();
    }

    // --- tokens

    /**
     * Asks the auth server for a new short token with the renew token (or the short token when
     * there is none). A refused token (401/403) sets FORCE_LOGOUT; a network failure changes
     * nothing.
     */
    public void forceRenewToken() {
        final String token;
        synchronized (this) {
            // Only a LOGGED_IN session renews; a FORCE_LOGOUT one stays so until logout.
            if (m_sessionStatus != SessionStatus.LOGGED_IN) {
                return;
            }
            // The token is read under the lock; the request runs outside it, so getters aren't
            // blocked by the network.
            token = m_longToken != null ? m_longToken : m_shortToken;
        }
        TaskExecutor.executeAsynchronous(() -> {
            try {
                JSONObject answer = post("token/renew", new JSONObject(), token);
                String newToken = answer != null ? answer.optString("token", null) : null;
                if (newToken == null || newToken.isEmpty()) {
                    return;
                }
                synchronized (this) {
                    // Checked again: a logout during the request must not be undone by the new
                    // token.
                    if (m_sessionStatus != SessionStatus.LOGGED_IN) {
                        return;
                    }
                    setShortToken(newToken);
                    String renewToken = answer.optString("renewToken", null);
                    // Without a new renew token the old one stays.
                    if (renewToken != null && !renewToken.isEmpty()) {
                        m_longToken = renewToken;
                    }
                    save();
                }
                notifyLogin(SessionStatus.LOGGED_IN, SessionStatus.LOGGED_IN, MESSAGE_RENEWED);
            } catch (RefusedException e) {
                SessionStatus old;
                synchronized (this) {
                    old = m_sessionStatus;
                    // Only the status changes; tokens stay until logout or clearSession.
                    m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                    save();
                }
                notifyLogin(SessionStatus.FORCE_LOGOUT, old, "Token refused");
            } catch (IOException | JSONException e) {
                // offline: keep the session as it is
            }
        });
    }

    /** Asks the auth server for an OpenID id token; it arrives at {@link LoginInterface#onIdToken}. */
    public void requestIdToken() {
        final String token = getShortToken();
        if (token == null) {
            return;
        }
        TaskExecutor.executeAsynchronous(() -> {
            try {
                JSONObject answer = post("idtoken", new JSONObject(), token);
                String idToken = answer != null ? answer.optString("idToken", null) : null;
                // A missing "idToken" keeps the previous id token and reports nothing.
                if (idToken == null) {
                    return;
                }
                synchronized (this) {
                    m_idToken = idToken;
                    save();
                }
                m_mainHandler.post(() -> {
                    if (m_loginInterface != null) {
                        m_loginInterface.onIdToken(idToken);
                    }
                });
            } catch (IOException | JSONException e) {
                // no id token
            }
        });
    }

    public synchronized String getIdToken() {
        return m_idToken;
    }

    public synchronized String getShortToken() {
        return m_shortToken;
    }

    public synchronized String getLongToken() {
        return m_longToken;
    }

    public synchronized ShortTokenData getShortTokenData() {
        return m_shortTokenData;
    }

    /** @return until when (ms since 1970) the short token is valid: its "exp"; 0 when unknown */
    public synchronized long getCacheConrol() {
        return m_shortTokenData != null ? m_shortTokenData.getExpiresMillis() : 0L;
    }

    // --- state

    public synchronized SessionStatus getSessionStatus() {
        return m_sessionStatus;
    }

    /** @return how the user logged in; {@code null} without a session */
    public synchronized LoginTypes getLoginType() {
        return m_loginType;
    }

    /** @return the user's groups; {@code null} while none were set */
    public synchronized ArrayList<UACGroup> getUACGroups() {
        // The stored list itself: changes to it are saved only by setUACGroups or another save.
        return m_uacGroups;
    }

    public synchronized void setUACGroups(ArrayList<UACGroup> uacGroups) {
        m_uacGroups = uacGroups;
        save();
    }

    /**
     * Location, site and app version live in memory only. After a restart they come from
     * getActiveSession's data.
     */
    public synchronized void setLocationID(int locationID) {
        m_locationID = locationID;
    }

    public synchronized void setSiteID(String siteID) {
        m_siteID = siteID;
    }

    public synchronized void setAppVersion(String appVersion) {
        m_appVersion = appVersion;
    }

    // --- internals

    private void setShortToken(String token) {
        m_shortToken = token;
        // The token data is derived from every new token, so token and data always go together.
        m_shortTokenData = ShortTokenData.parse(token);
    }

    private void notifyLogin(SessionStatus status, SessionStatus old, String message) {
        m_mainHandler.post(() -> {
            // The listener is read when the post runs, so one set in between gets the notice.
            if (m_loginInterface != null) {
                m_loginInterface.onLogin(status, old, message);
            }
        });
    }

    /**
     * An IOException, so it passes post's throws clause; the callers catch it before IOException.
     */
    private static final class RefusedException extends IOException {
        RefusedException(int code) {
            super("HTTP " + code);
        }
    }

    private String getServerUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(m_context).getString(PREF_AUTH_SERVER_URL, null);
        if (url == null || url.isEmpty()) {
            // getIdentifier gives 0 when the app has no such string; then post returns null.
            int resId = m_context.getResources().getIdentifier("sdk_auth_server_url", "string", m_context.getPackageName());
            url = resId != 0 ? m_context.getString(resId) : null;
        }
        return url;
    }

    /** @return the JSON answer; {@code null} for another failure than a refused token */
    private JSONObject post(String path, JSONObject body, String bearer) throws IOException, JSONException {
        String base = getServerUrl();
        if (base == null || base.isEmpty()) {
            return null;
        }
        Uri.Builder uri = Uri.parse(base).buildUpon();
        // Each part is appended as an encoded segment: base path ".../v1" with "token/renew" gives
        // ".../v1/token/renew".
        for (String segment : path.split("/")) {
            uri.appendPath(segment);
        }
        Request.Builder request = new Request.Builder().url(uri.build().toString())
                .post(RequestBody.create(JSON, body.toString()));
        if (bearer != null) {
            request.header("Authorization", "Bearer " + bearer);
        }
        try (Response response = m_httpClient.newCall(request.build()).execute()) {
            // Checked before the success test, so a refused token is told apart from failures that
            // return null.
            if (response.code() == 401 || response.code() == 403) {
                throw new RefusedException(response.code());
            }
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // A body that isn't a JSON object throws JSONException.
            return new JSONObject(response.body().string());
        }
    }

    private void restore() {
        SharedPreferences prefs = m_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String status = prefs.getString("status", null);
        // With no saved status the default NOT_LOGGED_IN stays; an unknown name also gives
        // NOT_LOGGED_IN.
        if (status != null) {
            try {
                m_sessionStatus = SessionStatus.valueOf(status);
            } catch (IllegalArgumentException e) {
                m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
            }
        }
        String type = prefs.getString("loginType", null);
        m_loginType = type != null ? LoginTypes.valueOf(type) : null;
        // With no saved token, setShortToken gets null.
        setShortToken(prefs.getString("shortToken", null));
        m_longToken = prefs.getString("longToken", null);
        m_idToken = prefs.getString("idToken", null);
        String groups = prefs.getString("uacGroups", null);
        if (groups != null) {
            try {
                JSONArray array = new JSONArray(groups);
                m_uacGroups = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject group = array.getJSONObject(i);
                    // "active" defaults to true. A group without "id" throws, and then the whole
                    // list is dropped.
                    m_uacGroups.add(new UACGroup(group.getInt("id"), group.optString("name", null), group.optBoolean("active", true)));
                }
            } catch (JSONException e) {
                m_uacGroups = null;
            }
        }
    }

    private void save() {
        String groups = null;
        if (m_uacGroups != null) {
            JSONArray array = new JSONArray();
            try {
                for (UACGroup group : m_uacGroups) {
                    array.put(new JSONObject().put("id", group.getGroupID()).put("name", group.getGroupName()).put("active", group.isActive()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            groups = array.toString();
        }
        // apply() writes in the background; putString with null removes the key.
        m_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("status", m_sessionStatus.name())
                .putString("loginType", m_loginType != null ? m_loginType.name() : null)
                .putString("shortToken", m_shortToken)
                .putString("longToken", m_longToken)
                .putString("idToken", m_idToken)
                .putString("uacGroups", groups)
                .apply();
        // The login type's ordinal, None when there is no session.
        PreferenceManager.getDefaultSharedPreferences(m_context).edit()
                .putInt(PREF_LOGIN_TYPE, (m_loginType != null ? m_loginType : LoginTypes.None).ordinal())
                .apply();
    }
}
