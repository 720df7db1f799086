package com.Renrivo.android.account.api.network;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.account.api.models.response.AccountResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the account service. The service address is the setting {@code PREF_ACCOUNT_API_URL}
 * (default SharedPreferences) or else the resource string {@code account_api_url_live} /
 * {@code account_api_url_test} (test service). Requests are blocking: call them off the UI thread.
 */
public class AccountAPIClient {

    public static final String PREF_ACCOUNT_API_URL = "PREF_ACCOUNT_API_URL";

    private final String m_baseUrl;
    private final boolean m_debug;
    private final String m_language;
    private String m_accessToken;
    private final OkHttpClient m_httpClient;

    public AccountAPIClient(Context context, boolean testService, boolean debug, String accessToken, String language) {
        // A URL stored in the preferences overrides the resource. An empty one counts as unset.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ACCOUNT_API_URL, null);
        if (url == null || url.isEmpty()) {
            // getIdentifier returns 0 when the resource doesn't exist. The base URL then stays
            // null, and get() returns null without a request.
            int resId = context.getResources().getIdentifier(testService ? "account_api_url_test" : "account_api_url_live", "string", context.getPackageName());
            url = resId != 0 ? context.getString(resId) : null;
        }
        m_baseUrl = url;
        m_debug = debug;
        m_accessToken = accessToken;
        m_language = language;
        // A request can block for up to these timeouts before it fails, and get() then returns
        // null.
        m_httpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    }

    /**
     * Only requests built after this call send the new token.
     */
    public void updateAccessToken(String accessToken) {
        m_accessToken = accessToken;
    }

    /**
     * Loads an account by RFID, or else by person id; with both null, the account of the person
     * the access token belongs to.
     *
     * @return the response; {@code null} when the service could not be reached
     */
    public AccountResponse get(String rfid, String personId) {
        if (m_baseUrl == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(m_baseUrl).buildUpon().appendPath("account");
        // When both are given, rfid wins and personId is not sent. With neither, no query is
        // added.
        if (rfid != null) {
            builder.appendQueryParameter("rfid", rfid);
        } else if (personId != null) {
            builder.appendQueryParameter("personId", personId);
        }
        Request.Builder request = new Request.Builder().url(builder.build().toString()).get();
        // A null token or language leaves that header out.
        if (m_accessToken != null) {
            request.header("Authorization", "Bearer " + m_accessToken);
        }
        if (m_language != null) {
            request.header("Accept-Language", m_language);
        }
        try (Response response = m_httpClient.newCall(request.build()).execute()) {
            // An error status gives a response with success false. That differs from an
            // unreachable service, which gives null.
            if (!response.isSuccessful() || response.body() == null) {
                return new AccountResponse(false, null);
            }
            JsonElement json = JsonParser.parseString(response.body().string());
            // The account is either the body itself or wrapped in a "data" member.
            if (json.isJsonObject() && json.getAsJsonObject().has("data")) {
                JsonObject wrapper = json.getAsJsonObject();
                json = wrapper.get("data");
            }
            // An array, primitive or JSON null, at the top or under "data", gives success false.
            Account account = json.isJsonObject() ? new Gson().fromJson(json, Account.class) : null;
            return new AccountResponse(account != null, account);
        } catch (IOException | RuntimeException e) {
            if (m_debug) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
