/*
 * Handles the buttons of the rationale dialog shown before a permission request. The positive
 * button notifies the rationale callbacks and re-issues the stored request through the dialog's
 * host: the parent fragment when there is one, otherwise the activity. Any other button reports
 * the rationale as denied and then passes the permissions to onPermissionsDenied.
 */
package com.dalterio.module.easypermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Build;

import com.dalterio.module.easypermissions.helper.PermissionRequestor;

import java.util.Arrays;

class RationaleClickListener implements DialogInterface.OnClickListener {

    private RationaleDialogArgs request;
    private EasyPermissions.PermissionCallbacks callbacks;
    private EasyPermissions.RationaleCallbacks rationaleCallbacks;
    private Object host;

    RationaleClickListener(RationaleDialogFragment dialog,
    					   RationaleDialogArgs args,
                           EasyPermissions.PermissionCallbacks callbacks,
                           EasyPermissions.RationaleCallbacks rationaleCallbacks) {
        // getParentFragment exists only from API 17, so older devices always use the activity as
        // host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            host = dialog.getParentFragment() != null ? dialog.getParentFragment() : dialog.getActivity();
        } else {
            host = dialog.getActivity();
        }
        request = args;
        this.callbacks = callbacks;
        this.rationaleCallbacks = rationaleCallbacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int requestCode = request.requestCode;
        // Every button other than positive, such as negative or neutral, counts as a denial.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String[] permissions = request.permissions;
            if (rationaleCallbacks != null) {
                rationaleCallbacks.onRationaleAccepted(requestCode);
            }
            // Request permission from the context provided (the parent fragment or activity).
            if (host instanceof Fragment) {
            	PermissionRequestor.with((Fragment) host).request(requestCode, permissions);
            } else if (host instanceof Activity) {
            	PermissionRequestor.with((Activity) host).request(requestCode, permissions);
            } else {
                // A null host, as when getActivity returns null after detaching, also reaches this
                // branch and throws.
                throw new RuntimeException("Host must be an Activity or Fragment!");
            }
        } else {
            if (rationaleCallbacks != null) {
                rationaleCallbacks.onRationaleDenied(requestCode);
            }
            notifyPermissionsDenied();
        }
    }

    private void notifyPermissionsDenied() {
        // Callbacks are null when neither the parent fragment nor the context implements
        // PermissionCallbacks, and then the denial goes unreported here.
        if (callbacks != null) {
            callbacks.onPermissionsDenied(request.requestCode, Arrays.asList(request.permissions));
        }
    }
}
