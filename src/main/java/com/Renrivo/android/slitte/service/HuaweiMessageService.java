package com.Renrivo.android.slitte.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * Push over Huawei Mobile Services (devices without Google Play services): keeps the HMS push
 * token (PREF_HMS_PUSH_TOKEN) and hands it to the server, and shows each push as a notification
 * ({@link PushNotification}). Whether HMS is there, and its version, is the HMS core app's.
 */
public class HuaweiMessageService extends HmsMessageService {

    /** Package of the HMS core app that carries Huawei's push service. */
    static final String HMS_CORE_PACKAGE = "com.huawei.hwid";
    static final String PREF_HMS_PUSH_TOKEN = "PREF_HMS_PUSH_TOKEN";

    public static boolean isHuaweiServicesAvailable() {
        return getPackageInfo() != null;
    }

    /** The HMS core app's version code, -1 without it. */
    public static int getHuaweiServicesVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? (int) info.getLongVersionCode() : -1;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return SlitteApp.getAppContext().getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onNewToken(String token) {
        Preferences.setPreference(getApplicationContext(), PREF_HMS_PUSH_TOKEN, token);
        new SlitteDataConnector().saveDeviceToken();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotification.show(this, message.getDataOfMap(), null, null);
    }
}
