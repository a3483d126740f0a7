/*
 * Builds and posts the form requests of the activation flow: real-name submission, activation-code
 * submission and code-status query. Each method fills a HashMap of string parameters and passes it
 * with the callback to HttpClient.post, so results arrive asynchronously. The two code methods
 * sign their own parameter set with the app key. submitRealName encrypts the user fields into one
 * parameter and leaves the shared parameters to RequestSigner.addCommonParams.
 */
package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.util.CipherHelper;
import com.dalterio.framework.sign.HttpClient;
import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.module.session.SessionConstants.SessionHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveApi {

    public static void submitRealName(Context context, String cId, String realName, String idCard, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The three user fields travel as a single JSON string, encrypted with the app key, under
        // "u_info".
        JSONObject uInfo = new JSONObject();
        try {
            uInfo.put("uname", cId);
            uInfo.put("real_name", realName);
            uInfo.put("id_number", idCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("u_info", CipherHelper.encrypt(uInfo.toString(), AppInfo.getAppKey(context)));
        // The token here comes from SessionHolder, while the other two methods read it from
        // AppInfo.getAccessToken.
        params.put("access_token", SessionHolder.accessToken);
        RequestSigner.addCommonParams(context, params);
        HttpClient.post(ApiUrls.REAL_NAME_URL, params, callback);
    }

    public static void submitActiveCode(Context context, String codeId, String code, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The timestamp is in whole seconds: for example, 12,345 ms gives "12".
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("code_id", codeId);
        params.put("active_code", code);
        params.put("access_token", AppInfo.getAccessToken(context));
        // computeSign receives the map as it stands, so it comes after every other entry; a
        // parameter added later would not be part of what was passed in.
        params.put("sign", RequestSigner.computeSign(params, AppInfo.getAppKey(context)));
        HttpClient.post(ApiUrls.SUBMIT_CODE_URL, params, callback);
    }

    /**
     * Uses the same parameters as submitActiveCode minus active_code; ActiveManager reads the
     * decrypted "active" field from the response.
     */
    public static void queryCodeInfo(Context context, String codeId, RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("code_id", codeId);
        params.put("access_token", AppInfo.getAccessToken(context));
        params.put("sign", RequestSigner.computeSign(params, AppInfo.getAppKey(context)));
        HttpClient.post(ApiUrls.QUERY_CODE_URL, params, callback);
    }

}
