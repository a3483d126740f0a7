/*
 * Asks for phone-state and external-storage permissions until both are held, then reports to a
 * GrantCallback. The host activity forwards its permission results and settings results here, and
 * EasyPermissions routes them to onPermissionsGranted or onPermissionsDenied. A grant re-checks
 * both permissions and either calls onGranted or asks again for whatever is missing. A denial
 * shows a rationale dialog whose confirm button opens the app's settings page. Returning from
 * settings repeats the same check.
 */
package com.dalterio.module.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dalterio.framework.view.dialog.Attention.Tada;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.MessageDialog;
import com.dalterio.module.easypermissions.annotation.NonNull;
import com.dalterio.module.easypermissions.helper.PermissionRequestor;
import com.dalterio.msdk.callback.GrantCallback;

import java.util.List;

public class PermissionRequester implements EasyPermissions.PermissionCallbacks {

    private static final int PHONE_STATE_REQUEST = 2457;
    private static final int STORAGE_REQUEST = 2730;
    private static final int SETTINGS_REQUEST = 3003;

    private GrantCallback callback;
    /**
     * Created on the first denial and reused afterwards, so repeated denials show the same dialog
     * instance.
     */
    private Dialog rationaleDialog;
    private Activity activity;

    public PermissionRequester(GrantCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Must be called from the host activity's onActivityResult; only the settings return is
     * handled, and other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SETTINGS_REQUEST == requestCode) {
            if (hasAllPermissions()) {
                callback.onGranted();
            } else {
                requestAllPermissions();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Granting one permission does not mean both are held, so the full check decides between
        // finishing and asking again.
        if (hasAllPermissions()) {
            callback.onGranted();
        } else {
            requestAllPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Nothing is shown if both permissions are held by the time the denial is reported.
        if (!hasAllPermissions()) {
            if (rationaleDialog == null) {
                // Cancel does nothing, leaving the app without both permissions until something
                // calls requestAllPermissions again.
                rationaleDialog = new MessageDialog(activity, false, "程序需要开启所有权限才能正常运行！\n请打开设置界面开启所有权限！", "下次再说", "马上开启", new MessageDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Opens this app's details page in system settings; the result comes back
                        // through onActivityResult with SETTINGS_REQUEST.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, SETTINGS_REQUEST);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).showAnim(new Tada()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
            }
            rationaleDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Must be called from the activity's onRequestPermissionsResult so that EasyPermissions
        // can dispatch to the granted and denied methods above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE})
                && EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Both requests may be issued back to back; each method skips its permission when it is
     * already held.
     */
    public void requestAllPermissions() {
        requestPhonePermission();
        requestStoragePermission();
    }

    /**
     * EasyPermissions re-invokes methods carrying this annotation once the matching request code
     * is granted, and the hasPermissions check then makes the call a no-op.
     */
    @AfterPermissionGranted(PHONE_STATE_REQUEST)
    private void requestPhonePermission() {
        if (!EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            PermissionRequestor.with(activity).request(PHONE_STATE_REQUEST, new String[]{Manifest.permission.READ_PHONE_STATE});
        }
    }

    @AfterPermissionGranted(STORAGE_REQUEST)
    private void requestStoragePermission() {
        if (!EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionRequestor.with(activity).request(STORAGE_REQUEST, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

}
