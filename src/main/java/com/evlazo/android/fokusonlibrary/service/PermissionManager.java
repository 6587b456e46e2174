/*
 * Wraps Android's runtime-permission calls for an Activity. checkPermission sorts a set of
 * permissions into one PermissionType, requestPermission asks the system for them, and
 * validatePermission reads the grant array the system returns. This fits a check, request,
 * validate sequence, with the request code linking a request to its result callback.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlazo.android.fokusonlibrary.model.PermissionType;

public class PermissionManager  {

    private static final String TAG = PermissionManager.class.getSimpleName();

    public PermissionManager() {

    }
    /**
     * Checks whether the given permissions are granted and, if not, whether a
     * rationale should be shown before requesting them.
     *
     * @param context The context for permissions (Context)
     * @param permissions String[] with permissions needed checked/requested
     * @return PermissionType Enum Value
     */
    public PermissionType checkPermission(final Activity context, final String[] permissions) {
        // Both flags collect over all permissions, and a rationale for any one permission outranks
        // a plain request. For example, one denied permission needing a rationale plus one denied
        // without gives REQUEST_PERMISSION_RATIONALE; an empty array or all granted gives GRANTED.
        boolean permissionRationale = false;
        boolean permissionRequestRequired = false;

        PermissionType permissionType;
        for (int x=0; x < permissions.length; x++) {

            String currentPermission = permissions[x];

            // Have we been granted permission yet
            if (ContextCompat.checkSelfPermission(context, currentPermission)
                    != PackageManager.PERMISSION_GRANTED) {

                if(ActivityCompat.shouldShowRequestPermissionRationale(context, currentPermission)) {
                    permissionRationale = true;
                } else {
                    permissionRequestRequired = true;
                }
            }

        }

        if (permissionRationale) {
            permissionType = PermissionType.REQUEST_PERMISSION_RATIONALE;
        } else {
            if (permissionRequestRequired) {
                permissionType = PermissionType.REQUEST_PERMISSION;
            } else {
                permissionType = PermissionType.GRANTED;
            }
        }

        return permissionType;

    }

    public void requestPermission(Activity thisActivity,
                                  String[] requestedPermissions,
                                  int requestCodeResultId) {

        // Returns at once; the system shows its dialog and later reports the outcome to the
        // activity's onRequestPermissionsResult with requestCodeResultId.
        ActivityCompat.requestPermissions(thisActivity,
                requestedPermissions,
                requestCodeResultId);
    }

    public boolean validatePermission(int[] requestContent, String[] requestedPermissions) {

        boolean permissionsGranted = false;

        // An empty result array, which Android delivers when the request is interrupted, counts as
        // not granted. Otherwise requestContent is checked at each index of requestedPermissions,
        // and the first DENIED makes the result false.
        if (requestContent.length > 0 ) {

            permissionsGranted = true;
            for (int x=0; x < requestedPermissions.length; x++) {
                if ( requestContent[x] == PackageManager.PERMISSION_DENIED ) {
                    permissionsGranted = false;
                    break;
                }

            }
        }

        return permissionsGranted;
    }

}
