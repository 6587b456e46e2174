/*
 * Checks the three steps of PermissionManager on a Robolectric activity. checkPermission
 * classifies a set of permissions, requestPermission forwards them with a request code, and
 * validatePermission judges the grant results. Robolectric's shadows stand in for the system: the
 * package manager shadow decides which permission wants a rationale, the application shadow grants
 * permissions, and the activity shadow records the last request.
 */
package com.evlazo.android.fokusonlibrary.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.evlazo.android.fokusonlibrary.model.PermissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void checksRequestsAndValidatesPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager manager = new PermissionManager();
        String[] both = {PHONE, CAMERA};

        // An empty set has nothing missing, so it counts as granted.
        assertEquals(PermissionType.GRANTED, manager.checkPermission(activity, new String[0]));
        // Both permissions are missing and neither wants a rationale, so a plain request is the
        // answer.
        assertEquals(PermissionType.REQUEST_PERMISSION, manager.checkPermission(activity, both));
        // A permission that wants a rationale wins over a plain missing one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals(PermissionType.REQUEST_PERMISSION_RATIONALE, manager.checkPermission(activity, both));
        shadowOf(activity.getApplication()).grantPermissions(PHONE, CAMERA);
        // Once both are granted, the rationale flag on CAMERA no longer matters.
        assertEquals(PermissionType.GRANTED, manager.checkPermission(activity, both));

        manager.requestPermission(activity, both, 42);
        // The activity shadow keeps the last request, so the code 42 and the array can be checked
        // as passed on.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, request.requestCode);
        assertArrayEquals(both, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // The answer is true only when every result is granted. One denial gives false, and so do
        // empty results, which Android delivers when a request is interrupted.
        assertTrue(manager.validatePermission(new int[]{granted, granted}, both));
        assertFalse(manager.validatePermission(new int[]{granted, denied}, both));
        assertFalse(manager.validatePermission(new int[0], both));
    }
}
