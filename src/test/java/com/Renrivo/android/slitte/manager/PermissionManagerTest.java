package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void answersReachTheCallersOfThatPermissionOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> answers = new ArrayList<>();

        // LOCATION asks for fine and coarse location together, under one request code.
        PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.LOCATION, answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        PermissionManager.checkCustomPermission(activity, PermissionManager.PERMISSIONS.PHOTO, answers::add);
        // PHOTO gets its own request code, so each result goes only to the callers of its own
        // permission.
        int photoRequest = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(List.of(PermissionManager.PermissionStatus.ASKED), answers);

        // only one of the two location permissions granted: not granted
        PermissionManager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, DENIED});
        PermissionManager.onRequestPermissionsResult(photoRequest, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        assertEquals(List.of(PermissionManager.PermissionStatus.ASKED, false, PermissionManager.PermissionStatus.GRANTED), answers);

        // an answer is delivered once; a repeated result finds nobody waiting
        PermissionManager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, GRANTED});
        assertEquals(3, answers.size());
    }

    @Test
    public void aGrantedPermissionIsReportedWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Object> answers = new ArrayList<>();

        // An already granted permission is answered with true at once, and no request is made.
        PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.PHOTO, answers::add);

        assertEquals(List.of(true), answers);
        assertTrue(shadowOf(activity).getLastRequestedPermission() == null);
    }
}
