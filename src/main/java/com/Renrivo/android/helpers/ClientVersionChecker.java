package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.Renrivo.android.interfaces.IClientVersionChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the version service whether this app version is still supported and reports the
 * status to the activity ({@link IClientVersionChecker}): STOP below the minimum version,
 * WARNING below the latest version, else OK.
 * <p>
 * The service address is the setting {@code PREF_VERSION_CHECK_URL} (default SharedPreferences)
 * or else the resource string {@code client_version_check_url}. It is called with the query
 * {@code package}, {@code os=Android}, {@code version} and {@code versionCode} and answers JSON
 * {@code {"minVersion": "..", "latestVersion": "..", "message": ".."}}. {@link #checkVersion} blocks:
 * call it off the UI thread. Nothing is reported when the service can't be asked.
 */
public class ClientVersionChecker {

    public enum eVersionCheckStati {
        OK,
        WARNING,
        STOP
    }

    public static final String PREF_VERSION_CHECK_URL = "PREF_VERSION_CHECK_URL";

    private final IClientVersionChecker m_callback;

    public ClientVersionChecker(Activity activity) {
        // An activity without the interface still runs the check, but nothing is reported.
        m_callback = activity instanceof IClientVersionChecker ? (IClientVersionChecker) activity : null;
    }

    public void checkVersion(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_VERSION_CHECK_URL, null);
        // An empty setting counts as unset and falls back to the resource.
        if (url == null || url.isEmpty()) {
            // Looked up by name, so the resource is optional; 0 means it doesn't exist.
            int resId = context.getResources().getIdentifier("client_version_check_url", "string", context.getPackageName());
            url = resId != 0 ? context.getString(resId) : null;
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        // An app without a version name sends "" and compares as 0, so any minimum above 0 gives
        // STOP.
        String installed = getInstalledVersion(context);
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("version", installed)
                .appendQueryParameter("versionCode", String.valueOf(StaticMethods.getVersionCode(context)))
                .build();

        JSONObject json;
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(uri.toString()).get().build()).execute()) {
            // A non-2xx answer or a missing body ends the check silently.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            json = new JSONObject(response.body().string());
        } catch (IOException | JSONException | RuntimeException e) {
            return;
        }

        eVersionCheckStati status = getStatus(installed, json.optString("minVersion", null), json.optString("latestVersion", null));
        String message = json.optString("message", null);
        // The server's message wins; OK never gets a default message, so it may be null.
        if (message == null && status != eVersionCheckStati.OK) {
            int resId = context.getResources().getIdentifier(status == eVersionCheckStati.STOP ? "version_check_stop" : "version_check_warning",
                    "string", context.getPackageName());
            message = resId != 0 ? context.getString(resId) : null;
        }
        if (m_callback != null) {
            m_callback.callbackClientVersionCheckResult(status, message);
        }
    }

    private static String getInstalledVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return STOP when {@code installed} is below {@code minVersion}, WARNING when it is below
     * {@code latestVersion}, else OK; a missing bound is not checked
     */
    public static eVersionCheckStati getStatus(String installed, String minVersion, String latestVersion) {
        // STOP is checked first, so an app below both bounds gets STOP.
        if (minVersion != null && !minVersion.isEmpty() && compareVersions(installed, minVersion) < 0) {
            return eVersionCheckStati.STOP;
        }
        if (latestVersion != null && !latestVersion.isEmpty() && compareVersions(installed, latestVersion) < 0) {
            return eVersionCheckStati.WARNING;
        }
        return eVersionCheckStati.OK;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" &gt; "1.9"); a missing part counts
     * as 0 ("1.2" == "1.2.0"), and only the leading digits of a part count ("2.1-beta" == "2.1").
     *
     * @return negative, 0 or positive as {@code a} is below, equal to or above {@code b}
     */
    public static int compareVersions(String a, String b) {
        // A null version counts as all zeros, equal to "0".
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                // The first differing part decides: "1.10" against "1.9" compares 10 with 9.
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        // At most 18 digits, so parseLong can't overflow; longer parts compare by their first 18
        // digits.
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part that doesn't start with a digit counts as 0, so "beta" equals "0".
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
