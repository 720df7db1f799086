package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.Renrivo.android.chayns.calls.action.general.PermissionTypes;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for Android permissions and reports the answers. An activity hands the system's answer to
 * {@link #onRequestPermissionsResult}, which calls back everyone who waits for that permission.
 * {@code PermissionManager.PERMISSIONS} is the web pages' {@link PermissionTypes.PERMISSIONS}, so
 * both name the same permissions.
 */
public class PermissionManager implements PermissionTypes {

    /** Request codes are this base plus the permission's ordinal. */
    private static final int REQUEST_CODE_BASE = 7400;

    /** What {@link #checkCustomPermission} reports: asked (answer follows), granted or denied. */
    public enum PermissionStatus {
        ASKED,
        GRANTED,
        DENIED
    }

    /**
     * Waiters per permission are kept in a list, so callers asking at the same time all get the
     * answer. Both maps are guarded by the class lock.
     */
    private static final Map<PERMISSIONS, List<IValueCallback<Boolean>>> s_callbacks = new EnumMap<>(PERMISSIONS.class);
    private static final Map<PERMISSIONS, List<IValueCallback<PermissionStatus>>> s_customCallbacks = new EnumMap<>(PERMISSIONS.class);
    private static boolean s_geoNeverShowAgain;

    private PermissionManager() {
    }

    /**
     * Reports at once whether the permission is granted; when it isn't, asks the user and reports
     * the answer once the activity passes it to {@link #onRequestPermissionsResult}.
     */
    public static void checkPermission(Activity activity, PERMISSIONS permission, IValueCallback<Boolean> callback) {
        // When the permission is already granted, the callback runs at once on the caller's thread
        // and nothing is registered.
        if (permission.hasPermission()) {
            callback.callback(true);
            return;
        }
        // Registered before asking, so an answer can't come while nobody waits. Each further ask
        // starts another system request, but the first answer goes to every waiter.
        synchronized (PermissionManager.class) {
            add(s_callbacks, permission, callback);
        }
        ActivityCompat.requestPermissions(activity, permission.getAndroidPermissions(), requestCode(permission));
    }

    /**
     * Reports GRANTED at once, or ASKED and then, with the user's answer, GRANTED or DENIED.
     */
    public static void checkCustomPermission(Activity activity, PERMISSIONS permission, IValueCallback<PermissionStatus> callback) {
        if (permission.hasPermission()) {
            callback.callback(PermissionStatus.GRANTED);
            return;
        }
        putCustomCallback(permission, callback);
        // ASKED is reported before the request goes out. This callback is therefore called twice.
        callback.callback(PermissionStatus.ASKED);
        ActivityCompat.requestPermissions(activity, permission.getAndroidPermissions(), requestCode(permission));
    }

    /** Registers a callback for the next answer about this permission, without asking. */
    public static synchronized void putCustomCallback(PERMISSIONS permission, IValueCallback<PermissionStatus> callback) {
        // Waits for the next answer about this permission, even one that another caller asked for.
        add(s_customCallbacks, permission, callback);
    }

    /**
     * Hands the system's answer to everyone waiting for the permission whose request code it
     * carries; the permission counts as granted when every part of it was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PERMISSIONS permission = null;
        // Maps the request code back to its permission. Other codes, e.g. from requests made
        // outside this class, are ignored.
        for (PERMISSIONS p : PERMISSIONS.values()) {
            if (requestCode(p) == requestCode) {
                permission = p;
            }
        }
        if (permission == null) {
            return;
        }

        // Null or empty results count as denied. Otherwise every part must be granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }

        List<IValueCallback<Boolean>> callbacks;
        List<IValueCallback<PermissionStatus>> customCallbacks;
        // The lists are taken out under the lock and called outside it. A callback may then ask
        // again, and its new waiters stay for the next answer.
        synchronized (PermissionManager.class) {
            callbacks = s_callbacks.remove(permission);
            customCallbacks = s_customCallbacks.remove(permission);
        }
        if (callbacks != null) {
            for (IValueCallback<Boolean> callback : callbacks) {
                callback.callback(granted);
            }
        }
        if (customCallbacks != null) {
            for (IValueCallback<PermissionStatus> callback : customCallbacks) {
                callback.callback(granted ? PermissionStatus.GRANTED : PermissionStatus.DENIED);
            }
        }
    }

    /** Whether the system no longer shows the rationale for the location permission. */
    public static synchronized boolean isGeoNeverShowAgain() {
        return s_geoNeverShowAgain;
    }

    public static synchronized void setGeoNeverShowAgain(boolean neverShowAgain) {
        s_geoNeverShowAgain = neverShowAgain;
    }

    /**
     * Example: the permission with ordinal 2 gets 7402. Request codes stay unique only while no
     * other request in the activities uses this range.
     */
    private static int requestCode(PERMISSIONS permission) {
        return REQUEST_CODE_BASE + permission.ordinal();
    }

    private static <T> void add(Map<PERMISSIONS, List<T>> map, PERMISSIONS permission, T callback) {
        List<T> list = map.get(permission);
        if (list == null) {
            list = new ArrayList<>();
            map.put(permission, list);
        }
        list.add(callback);
    }
}
