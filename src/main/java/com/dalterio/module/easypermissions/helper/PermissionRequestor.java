/*
 * Wraps either an Activity or a Fragment, depending on which with factory was used, and passes a
 * permission request to it. The system later delivers the result to that object's
 * onRequestPermissionsResult.
 */
package com.dalterio.module.easypermissions.helper;

import android.app.Activity;
import android.app.Fragment;

/**
 * Asks the system for permissions from an Activity or a Fragment.
 */
public class PermissionRequestor {

    private Activity activity;
    private Fragment fragment;

    public static PermissionRequestor with(Activity activity) {
        PermissionRequestor requestor = new PermissionRequestor();
        requestor.activity = activity;
        return requestor;
    }

    public static PermissionRequestor with(Fragment fragment) {
        PermissionRequestor requestor = new PermissionRequestor();
        requestor.fragment = fragment;
        return requestor;
    }

    public void request(int requestCode, String... perms) {
        // A fragment, when set, takes the request; otherwise the activity must have been set.
        if (fragment != null) {
            fragment.requestPermissions(perms, requestCode);
        } else {
            activity.requestPermissions(perms, requestCode);
        }
    }
}
