/*
 * Posts account requests to the SDK server, each carrying the signed-in token and the signed
 * common params. The helpers build the request fields and choose the url.
 */
package com.dalterio.module.session.api;

import android.app.Activity;
import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.sign.HttpClient;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.module.session.SessionConstants;

import org.json.JSONException;

import java.util.HashMap;

public class SecurityApi {

    /**
     * Adds the signed-in account's token and the signed common params, then posts.
     */
    public static void post(Context context, String url, HashMap<String, String> params, RequestCallback callback) {
        // The token is put into the caller's map, so a reused map keeps it. Before any sign-in the
        // token is null.
        params.put("access_token", SessionConstants.SessionHolder.accessToken);
        HttpClient.post(url, RequestSigner.addCommonParams(context, params), callback);
    }

    public static void requestBindInfo(Activity activity, RequestCallback callback) throws JSONException {
        post(activity, ApiUrls.BIND_INFO_URL, new HashMap<String, String>(), callback);
    }

    public static void verifyCode(Activity activity, RequestCallback callback, String phone, String email, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Each field is sent even when it is empty; UserPage passes an empty email when binding a
        // phone.
        params.put("email", email);
        params.put("code", code);
        post(activity, ApiUrls.VERIFY_CODE_URL, params, callback);
    }

    public static void changePassword(Activity activity, RequestCallback callback, String oldPwd, String newPwd) {
        HashMap<String, String> params = new HashMap<>();
        params.put("old", oldPwd);
        params.put("new", newPwd);
        post(activity, ApiUrls.CHANGE_PASSWORD_URL, params, callback);
    }

    public static void requestPasswordState(Activity activity, RequestCallback callback) {
        post(activity, ApiUrls.PASSWORD_STATE_URL, new HashMap<String, String>(), callback);
    }
}
