package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions that scanning and connecting need: BLUETOOTH_SCAN and BLUETOOTH_CONNECT
 * from Android 12, the fine location before.
 */
public class BlePermission {

    private final Context context;
    /**
     * Stays -1 until the first request.
     */
    private int requestPermissionCode = -1;

    BlePermission(Context context) {
        this.context = context;
    }

    public String[] getRequiredPermissions() {
        // From Android 12, scanning and connecting need these two permissions instead of location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public boolean allPermissionGranted() {
        for (String permission : getRequiredPermissions()) {
            // A single missing permission is enough to return false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean requestPermissions(Activity activity, int requestPermissionCode) {
        // Kept to match the later result. A new request overwrites it, so only the latest
        // request's result is recognised.
        this.requestPermissionCode = requestPermissionCode;
        ActivityCompat.requestPermissions(activity, getRequiredPermissions(), requestPermissionCode);
        // Always true. It only means the request was started; the grant arrives later through the
        // activity's permission result.
        return true;
    }

    public boolean isBleClientPermissionResult(int requestCode) {
        return requestCode == requestPermissionCode;
    }
}
