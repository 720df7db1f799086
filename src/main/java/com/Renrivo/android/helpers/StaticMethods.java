package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;

/**
 * Small shared helpers: app version, network state, Base64 check, token and file-name cleanup.
 */
public final class StaticMethods {

    private StaticMethods() {
    }

    /**
     * Null when the package manager doesn't know this package name; the callers then fall back to
     * 0 and "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** @return the app's version code, 0 if unknown */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** @return {version name, version code} of the app, for a "%s (%d)" style format */
    public static Object[] getVersionName(Activity activity) {
        PackageInfo info = getPackageInfo(activity);
        String name = info != null ? info.versionName : "";
        return new Object[]{name, getVersionCode(activity)};
    }

    @SuppressWarnings("deprecation")
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** @return whether the text is non-empty, well-formed Base64 (a data-URL prefix is allowed) */
    public static boolean isBase64(String text) {
        if (text == null) {
            return false;
        }
        String data = text;
        int comma = data.indexOf(',');
        // Only a "data:" text with a comma after the prefix is cut, e.g.
        // "data:image/png;base64,AAAA" leaves "AAAA". Without a comma the whole text is checked,
        // and ':' fails the pattern.
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        data = data.replaceAll("\\s", "");
        // The length must be a multiple of 4, with at most two '=' at the end. A 3-character text
        // fails, and so do the URL-safe '-' and '_'.
        if (data.isEmpty() || data.length() % 4 != 0 || !data.matches("[A-Za-z0-9+/]+={0,2}")) {
            return false;
        }
        try {
            Base64.decode(data, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** @return the token without its signature (the part after the last '.'), for logs */
    public static String CutTokenSignature(String token) {
        if (token == null) {
            return null;
        }
        int lastDot = token.lastIndexOf('.');
        // Checking lastDot > 0 returns a token without a dot, or with only a leading dot, whole;
        // "a.b.c" gives "a.b".
        return lastDot > 0 ? token.substring(0, lastDot) : token;
    }

    /** @return the display size in pixels as "WIDTHxHEIGHT" */
    public static String getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** @return the text without the characters that a file name may not hold */
    public static String removeInvalidCharsForScreenshots(String text) {
        if (text == null) {
            return null;
        }
        // Removes \ / : * ? " < > | and control characters. Spaces stay, and the result may be
        // empty.
        return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
    }
}
