/*
 * Keeps one shared Session that signs the game in and out. login posts the device id, plus the
 * saved token when auto-login is on and this is not a switch. A good answer fills SessionHolder
 * and the saved token, then waits for ActiveManager's activation check before showing the float
 * button and reporting to the game. switchAccount uses the activity and callback that login
 * stored, so login must run first.
 */
package com.dalterio.module.session;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.deviceid.DeviceIdProvider;
import com.dalterio.framework.sign.HttpClient;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.module.account.ui.FloatButton;
import com.dalterio.module.common.active.ActiveManager;
import com.dalterio.module.session.SessionConstants.SessionHolder;
import com.dalterio.module.session.api.SecurityApi;
import com.dalterio.msdk.SJoyMsdkCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signs in at the SDK server with the device id, or with the saved token when auto-login is on.
 */
public class Session {

    private static Session instance;

    private Activity activity;
    private SJoyMsdkCallback callback;

    /**
     * Synchronized, so two threads asking at the same time get the same instance.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /** A switch signs in afresh and reports as a switch. */
    public void login(final Activity activity, final SJoyMsdkCallback callback, final boolean isSwitch) {
        this.activity = activity;
        this.callback = callback;
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(activity));
        // A switch never sends the saved token, only the device id.
        if (!isSwitch && AppInfo.isAutoLogin(activity)) {
            params.put("access_token", AppInfo.getAccessToken(activity));
        }
        HttpClient.post(ApiUrls.LOGIN_URL, RequestSigner.addCommonParams(activity, params), new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                try {
                    JSONObject data = new JSONObject(response.data);
                    final Bundle bundle = new Bundle();
                    // uid and access_token are required: a missing one makes getString throw, and
                    // that is routed to onFailure with code -1. guest and active are optional and
                    // default to false and an empty string.
                    bundle.putString("uid", data.getString("uid"));
                    bundle.putString("token", data.getString("access_token"));
                    // The session and the saved token are set before the activation check. The
                    // game hears of the sign-in only once onFinished runs.
                    SessionHolder.uid = bundle.getString("uid");
                    SessionHolder.accessToken = bundle.getString("token");
                    AppInfo.setAccessToken(activity, SessionHolder.accessToken);
                    AppInfo.setGuest(activity, data.optBoolean("guest"));
                    ActiveManager.checkActive(activity, data.optString("active"), new ActiveManager.ActiveCallback() {
                        @Override
                        public void onFinished() {
                            FloatButton.show(activity);
                            if (isSwitch) {
                                callback.onUserSwitchSuccess(bundle);
                            } else {
                                callback.onLoginSuccess(bundle);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // This calls onFailure on this same callback, so the saved token is cleared
                    // and the game receives a fail.
                    onFailure(-1, e.toString());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A refused token is dropped, so the next sign-in goes by the device id.
                AppInfo.setAccessToken(activity, "");
                // The failure is reported as a switch fail or a login fail, using the same flag as
                // the request.
                if (isSwitch) {
                    callback.onUserSwitchFail(message);
                } else {
                    callback.onLoginFail(message);
                }
            }
        });
    }

    public boolean isLoggedIn() {
        // True from a successful sign-in until a successful switchAccount sets the token back to
        // null.
        return SessionHolder.accessToken != null;
    }

    /** Signs out and tells the game. */
    public void switchAccount() {
        // SecurityApi.post adds the current token to this empty map.
        SecurityApi.post(activity, ApiUrls.LOGOUT_URL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                // Both the in-memory token and the saved token are cleared, so isLoggedIn turns
                // false and the next login sends only the device id.
                SessionHolder.accessToken = null;
                SessionHolder.uid = null;
                AppInfo.setAccessToken(activity, "");
                FloatButton.hide();
                callback.onLogoutSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the session is kept as it was.
                callback.onLogoutFail(message);
            }
        });
    }
}
