/*
 * The entry point the game drives. doInit stores the activity and the result callback, gets
 * permissions through PermissionRequester, then posts a device-info request whose answer loads the
 * menu config before init success is reported. Login, switch, pay, role and extra-info reports go
 * through Session or SecurityApi using the stored activity. Their outcomes reach the game only
 * through the stored SJoyMsdkCallback. On resume the float button is shown when a session is
 * logged in, and it is hidden on pause and destroy. doInit must run first, because the calls that
 * send requests or report results read the activity, callback or permission requester it sets.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.sign.HttpClient;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.module.account.data.MenuConfig;
import com.dalterio.module.account.ui.AccountDialog;
import com.dalterio.module.account.ui.FloatButton;
import com.dalterio.module.common.MessageDialog;
import com.dalterio.module.easypermissions.PermissionRequester;
import com.dalterio.module.session.Session;
import com.dalterio.module.session.api.SecurityApi;
import com.dalterio.msdk.callback.GrantCallback;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's facade for the game.
 */
public class SJoyMSDK {

    private static final String TAG = "SJoyMSDK";
    /**
     * Created lazily by getInstance and never reset, so every caller shares one stored activity
     * and callback.
     */
    private static SJoyMSDK instance;

    /**
     * Set by doInit and read by requestInit, submitRole, report and onResume. Methods that take an
     * activity argument use that argument instead.
     */
    private Activity activity;
    /**
     * Receives the init, login, switch, pay and exit results, and is null until doInit sets it.
     */
    private SJoyMsdkCallback callback;
    /**
     * Created in doInit. The two permission-result forwards at the end of the class need it.
     */
    private PermissionRequester permissionRequester;
    private ScreenCaptureDrawable screenCaptureDrawable;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /**
     * A snapshot of the app and channel ids that AppInfo holds at the moment getAppConfig is
     * called.
     */
    public static class AppConfig {
        private final String appId;
        private final String cchId;

        AppConfig(String appId, String cchId) {
            this.appId = appId;
            this.cchId = cchId;
        }

        public String getApp_id() {
            return appId;
        }

        public String getCch_id() {
            return cchId;
        }
    }

    /**
     * The activity, callback and app key are saved before permissions are checked. requestInit
     * runs at once when every permission is already granted, and otherwise runs later from the
     * GrantCallback.
     */
    public void doInit(final Activity activity, String appKey, SJoyMsdkCallback callback) {
        this.activity = activity;
        this.callback = callback;
        AppInfo.setAppKey(activity, appKey);
        permissionRequester = new PermissionRequester(new GrantCallback() {
            @Override
            public void onGranted() {
                requestInit();
            }
        }, activity);
        if (permissionRequester.hasAllPermissions()) {
            requestInit();
        } else {
            permissionRequester.requestAllPermissions();
        }
    }

    private void requestInit() {
        // Sends an empty parameter map, because the device details go in the URL that
        // RequestSigner builds.
        HttpClient.post(RequestSigner.buildDeviceInfoUrl(activity, ApiUrls.INIT_URL), new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                // A body that is not valid JSON is only logged. MenuConfig.load is then never
                // reached, yet init still reports success.
                try {
                    MenuConfig.load(new JSONObject(response.data));
                } catch (JSONException e) {
                    Log.d(TAG, "init data: " + e);
                }
                callback.onInitSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onInitFail(message);
            }
        });
    }

    public AppConfig getAppConfig(Activity activity) {
        // Builds a new AppConfig on each call from the ids AppInfo returns for that activity.
        return new AppConfig(AppInfo.getAppId(activity), AppInfo.getChannelId(activity));
    }

    public void userLogin(Activity activity) {
        // The last argument is false here and true in userSwitch. Both report through the stored
        // callback.
        Session.getInstance().login(activity, callback, false);
    }

    public void userSwitch(Activity activity) {
        Session.getInstance().login(activity, callback, true);
    }

    public void userPay(Activity activity, HashMap<String, String> payInfo) {
        // Copies payInfo so the caller's map is not the one handed to SecurityApi. On success the
        // raw response body reaches the game under the key data.
        SecurityApi.post(activity, ApiUrls.PAY_URL, new HashMap<>(payInfo), new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                Bundle bundle = new Bundle();
                bundle.putString("data", response.data);
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onPayFail(message);
            }
        });
    }

    public void roleCreate(HashMap<String, String> roleInfo) {
        submitRole("create", roleInfo);
    }

    public void roleEnterGame(HashMap<String, String> roleInfo) {
        submitRole("enter", roleInfo);
    }

    public void roleUpgrade(HashMap<String, String> roleInfo) {
        submitRole("upgrade", roleInfo);
    }

    public void roleUpdate(HashMap<String, String> roleInfo) {
        submitRole("update", roleInfo);
    }

    /**
     * Saves the role in AppInfo before reporting it, so later signed URLs can carry it. A key
     * missing from roleInfo is passed on as null.
     */
    private void submitRole(String type, HashMap<String, String> roleInfo) {
        AppInfo.setRole(activity, roleInfo.get("roleId"), roleInfo.get("roleName"), roleInfo.get("roleLevel"),
                roleInfo.get("serverId"), roleInfo.get("serverName"));
        report(ApiUrls.ROLE_URL, type, roleInfo);
    }

    public void submitExtendsInfo(String type, HashMap<String, String> extendsInfo) {
        report(ApiUrls.EXTENDS_URL, type, extendsInfo);
    }

    /**
     * Copies info before adding type, so the caller's map is untouched and any type key it held is
     * replaced. Results are only logged and never reach the game callback.
     */
    private void report(String url, final String type, HashMap<String, String> info) {
        HashMap<String, String> params = new HashMap<>(info);
        params.put("type", type);
        SecurityApi.post(activity, url, params, new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                Log.d(TAG, type + " submitted");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, type + " failed: " + message);
            }
        });
    }

    public void setScreenCaptureDrawable(ScreenCaptureDrawable screenCaptureDrawable) {
        this.screenCaptureDrawable = screenCaptureDrawable;
    }

    public void doExitGame(Activity activity) {
        // Confirming reports exit success, and cancelling reports exit failure.
        new MessageDialog(activity, true, "确定要退出游戏吗？", "取消", "退出", new MessageDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                callback.onExitGameSuccess();
            }

            @Override
            public void onCancel() {
                callback.onExitGameFail();
            }
        }).show();
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * Uses the activity stored by doInit and shows the button only for a logged-in session.
     */
    public void onResume() {
        if (Session.getInstance().isLoggedIn()) {
            FloatButton.show(activity);
        }
    }

    public void onPause() {
        // onResume shows the button again when a session is logged in.
        FloatButton.hide();
    }

    public void onStop() {
    }

    public void onDestroy() {
        FloatButton.hide();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the requester sees results for a request it started. It requires doInit to
        // have run.
        permissionRequester.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The account centre test expects this to switch the More grid from two to four columns in
        // landscape.
        AccountDialog.relayout();
    }
}
