/*
 * Checks the SDK core under Robolectric. It covers the device id and where it is kept, how request
 * signatures are computed, and that the stub server accepts signed requests and refuses altered
 * ones. It also checks that account and device-info URLs carry their parameters and sign, and that
 * an activation code is asked for before sign-in goes on.
 */
package com.dalterio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.sanguo.xxsgz.Constants;
import com.cyrero.sanguo.xxsgz.MainActivity;
import com.cyrero.sanguo.xxsgz.R;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.deviceid.DeviceIdProvider;
import com.dalterio.framework.sign.HttpClient;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.framework.util.CipherHelper;
import com.dalterio.module.common.ActiveDialog;
import com.dalterio.module.session.SessionConstants.SessionHolder;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneDeviceIdKeptInSavedStateAndEncryptedCacheFile() throws Exception {
        // Mounted storage lets the id also be written to the cache file checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = DeviceIdProvider.getInstance().getDeviceId(app);
        assertEquals(id, DeviceIdProvider.getInstance().getDeviceId(app));
        // Compared in lower case, because AppInfo's copy may differ in letter case.
        assertEquals(id, AppInfo.getDeviceId(app).toLowerCase());

        // The cache file sits in a hidden .uts folder and is named after the device manufacturer.
        File cache = new File(Environment.getExternalStorageDirectory(), ".uts/" + android.os.Build.MANUFACTURER);
        String stored = new String(Files.readAllBytes(cache.toPath()));
        // The file holds the id in encrypted form, not plain text, and decrypting with the key
        // gives the id back.
        assertNotEquals(id, stored.toLowerCase());
        assertEquals(id, CipherHelper.decrypt(stored, "YOUR_CIPHER_KEY").toLowerCase());

        // with the saved state gone, the cache file still gives the same id
        app.getSharedPreferences("rsdk_app_info", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, DeviceIdProvider.getInstance().getDeviceId(app));

        // another device with no IMEI and no MAC either gets an id of its own
        for (File f : cache.getParentFile().listFiles()) {
            // Deleting every cache file and clearing the saved state leaves the provider nothing
            // to reuse.
            f.delete();
        }
        app.getSharedPreferences("rsdk_app_info", Context.MODE_PRIVATE).edit().clear().commit();
        assertNotEquals(id, DeviceIdProvider.getInstance().getDeviceId(app));
    }

    @Test
    public void signIsOverSortedNonEmptyParamsPlusKey() {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // c has an empty value, so it is left out of the signed string. a and b go in sorted by
        // key, even though b was put first.
        params.put("c", "");
        // md5("a=1&b=2&key")
        assertEquals("88ae140c6f4b26aeb4a43d55d6d34a4b", RequestSigner.computeSign(params, "key"));
    }

    @Test
    public void signedRequestsAreTakenAndTamperedOnesRefused() {
        TestSupport.startServer();
        // This app key makes the signature match what the server checks.
        AppInfo.setAppKey(app, Constants.APPKEY);
        // One slot per request, filled by the callbacks while waitFor polls.
        final ResponseData[] answers = new ResponseData[2];
        HashMap<String, String> signed = RequestSigner.addCommonParams(app, new HashMap<>());
        HttpClient.post(com.dalterio.framework.config.ApiUrls.INIT_URL, signed, callback(answers, 0));
        HashMap<String, String> tampered = RequestSigner.addCommonParams(app, new HashMap<>());
        // Changing app_id after signing leaves the sign stale, so the server answers 1001 instead
        // of 0.
        tampered.put("app_id", "999");
        HttpClient.post(com.dalterio.framework.config.ApiUrls.INIT_URL, tampered, callback(answers, 1));
        TestSupport.waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals(0, answers[0].code);
        assertEquals(1001, answers[1].code);
    }

    /**
     * Either outcome fills slot i. A failure keeps only its code, so both paths can be checked
     * through the same code field.
     */
    private static RequestCallback callback(final ResponseData[] answers, final int i) {
        return new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                answers[i] = response;
            }

            @Override
            public void onFailure(int code, String message) {
                answers[i] = new ResponseData();
                answers[i].code = code;
            }
        };
    }

    @Test
    public void accountDeviceInfoAndIdUrlsCarryTheirParamsAndSign() {
        AppInfo.setAppKey(app, "key");
        // The role name holds a space and an ampersand, to check that values survive URL encoding
        // and decoding.
        AppInfo.setRole(app, "42", "刘 备&x=1", "9", "s1", "一区");
        for (String url : new String[]{RequestSigner.buildAccountUrl(app, "http://h/a"), RequestSigner.buildDeviceInfoUrl(app, "http://h/d")}) {
            Uri uri = Uri.parse(url);
            HashMap<String, String> params = new HashMap<>();
            // Every query parameter is read back into a map.
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            assertEquals("10086", params.get("app_id"));
            assertEquals("刘 备&x=1", params.get("role_name"));
            assertEquals(DeviceIdProvider.getInstance().getDeviceId(app), params.get("device_id"));
            // The sign is removed and then recomputed over the remaining parameters with the same
            // key.
            String sign = params.remove("sign");
            assertEquals(RequestSigner.computeSign(params, "key"), sign);
        }
        // The id URL adds the given id and the channel id.
        Uri id = Uri.parse(RequestSigner.buildIdUrl(app, "http://h/i", "7"));
        assertEquals("7", id.getQueryParameter("id"));
        assertEquals("1", id.getQueryParameter("cch_id"));
    }

    @Test
    public void activationAsksForACodeBeforeSignInGoesOn() {
        // Starting with the code A1 makes that code the one accepted below.
        StubServer server = TestSupport.startServer("--codes", "A1");
        TestSupport.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sign-in pauses on the activation dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActiveDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.rsdk_active_code);
        TextView message = dialog.findViewById(R.id.rsdk_active_message);

        code.setText("WRONG");
        dialog.findViewById(R.id.rsdk_active_submit).performClick();
        TestSupport.waitFor(() -> message.getText().length() > 0);
        assertEquals("激活码无效", message.getText().toString());
        // A rejected code shows a message in the dialog, and no game sign-in is sent.
        assertEquals(0, server.received("xhmicro/login").size());

        code.setText("A1");
        dialog.findViewById(R.id.rsdk_active_submit).performClick();
        TestSupport.waitFor(() -> server.received("xhmicro/login").size() == 1);
        // A valid code closes the dialog and lets sign-in go on.
        assertTrue(!dialog.isShowing());

        // the account is active now: signing in again asks for no code
        String token = SessionHolder.accessToken;
        SJoyMSDK.getInstance().userSwitch(activity);
        // The switch brings a new token. No new dialog appears, because the latest dialog is still
        // the old one.
        TestSupport.waitFor(() -> !token.equals(Constants.access_token) && SessionHolder.accessToken.equals(Constants.access_token));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
