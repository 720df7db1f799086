package com.Renrivo.android.chayns.calls.action.general;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Holds the one {@link PERMISSIONS} type. A class that implements this interface inherits the
 * member type, so {@code RequestPermissionCall.PERMISSIONS} and the app's
 * {@code PermissionManager.PERMISSIONS} (when PermissionManager implements it) name the same enum.
 */
public interface PermissionTypes {

    /**
     * The permissions a page can ask for, with the Android permissions each stands for.
     */
    enum PERMISSIONS {
        /**
         * LOCATION stands for both fine and coarse location, and hasPermission needs both of them.
         */
        LOCATION("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
        PHOTO("android.permission.CAMERA"),
        STORAGE("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        private final String[] androidPermissions;

        PERMISSIONS(String... androidPermissions) {
            this.androidPermissions = androidPermissions;
        }

        public String[] getAndroidPermissions() {
            // Cloned so that a caller cannot change the enum's shared array.
            return androidPermissions.clone();
        }

        /**
         * Whether the app holds every Android permission of this one.
         */
        public boolean hasPermission() {
            // The context is looked up on every call, so no context needs to be passed in.
            Context context = applicationContext();
            if (context == null) {
                // Without a context the answer is false rather than an exception.
                return false;
            }
            // One missing Android permission is enough to make the answer false.
            for (String permission : androidPermissions) {
                // The pid and uid of this process make this a check of the app's own permissions.
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        private static Context applicationContext() {
            try {
                // Reached through reflection because ActivityThread is not public API.
                Method currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                return (Context) currentApplication.invoke(null);
            } catch (ReflectiveOperationException e) {
                // Any reflective failure gives null, which hasPermission turns into false.
                return null;
            }
        }
    }
}
