/*
 * Robolectric tests cover runtime permission handling and the exit prompt. The first test starts
 * MainActivity without granting permissions. It denies storage twice, first cancelling and then
 * confirming the app's dialog, and checks the settings intent. It then grants the permissions and
 * expects initialisation to load the default URL. The second test drives RationaleDialogFragment
 * on a bare Host activity. The third traps System.exit to check the back-key exit dialog.
 */
package com.dalterio.module.easypermissions;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.cyrero.sanguo.xxsgz.Constants;
import com.cyrero.sanguo.xxsgz.MainActivity;
import com.cyrero.sanguo.xxsgz.R;
import com.dalterio.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * A minimal host that records only the list passed to onPermissionsDenied.
     */
    public static class Host extends Activity implements EasyPermissions.PermissionCallbacks {
        List<String> denied;

        public void onPermissionsGranted(int requestCode, List<String> perms) {
        }

        public void onPermissionsDenied(int requestCode, List<String> perms) {
            denied = perms;
        }
    }

    /**
     * Clicks a view in the latest dialog and lets posted work run. It returns the dialog so
     * callers can check whether it closed.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next two seconds of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void refusedPermissionsLeadToSettingsAndInitGoesOnWhenGranted() {
        // Permissions are not granted here, so the activity asks at startup, and storage must be
        // the first permission requested.
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Drains activities already started for result, so later reads see only the ones started
        // after this point.
        while (shadow.getNextStartedActivityForResult() != null) {
        }

        // -1 is PackageManager.PERMISSION_DENIED. Cancelling must close the dialog and start
        // nothing.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertFalse(click(R.id.rsdk_dialog_cancel).isShowing());
        assertNull(shadow.getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // A second denial followed by confirm must open this package's app-details settings page.
        assertFalse(click(R.id.rsdk_dialog_confirm).isShowing());
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        TestSupport.grantPermissions();
        // The result is RESULT_CANCELED, as when the user backs out of settings. Init can only go
        // on if the app rechecks what is granted rather than relying on the result code.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> String.valueOf(TestSupport.page(activity).getLastLoadedUrl()).startsWith(Constants.DEFAULT_URL));
    }

    @Test
    public void rationalePositiveAsksAgainOtherButtonDeniesAll() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        String[] perms = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
        // Positive is clicked first and negative second, each on a freshly shown rationale.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            RationaleDialogFragment.newInstance("t", "r", "ok", 0, 7, perms).showSafely(host.getFragmentManager(), "r");
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        // The positive button re-requests with the code passed to newInstance (7).
        assertEquals(7, shadowOf(host).getLastRequestedPermission().requestCode);
        // The negative button reports every permission of the request as denied, in the same
        // order.
        assertEquals(Arrays.asList(perms), host.denied);
    }

    @Test
    public void backKeyAsksBeforeExit() {
        TestSupport.startServer();
        TestSupport.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // Cancel must close the prompt and leave the activity running.
        assertFalse(click(R.id.rsdk_dialog_cancel).isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, including restoring the old manager later. checkExit
        // turns System.exit into a SecurityException so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            click(R.id.rsdk_dialog_confirm);
            // Reached only if confirm did not call System.exit.
            fail();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run without the trap.
            System.setSecurityManager(old);
        }
        // The activity is finished before exit is attempted.
        assertTrue(activity.isFinishing());
    }
}
