/*
 * Builds the parameters for two account requests and hands them to SecurityApi.post with the
 * matching endpoint; the JSONException in the signatures comes from that call.
 */
package com.dalterio.module.account.data;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.module.session.api.SecurityApi;

import org.json.JSONException;

import java.util.HashMap;

public class AccountApi {

    public static void requestAccountInfo(Activity activity, RequestCallback callback) throws JSONException {
        // The account info request sends no parameters of its own.
        SecurityApi.post(activity, ApiUrls.ACCOUNT_INFO_URL, new HashMap<String, String>(), callback);
    }

    public static void verifyPassword(Activity activity, String opt, RequestCallback callback) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("opt", opt);
        SecurityApi.post(activity, ApiUrls.VERIFY_PASSWORD_URL, params, callback);
    }
}
