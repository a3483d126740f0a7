/*
 * Decides whether to show an activation dialog before letting the caller continue. checkActive
 * decrypts a config payload; if it is empty, malformed, or its state is empty or "0", the callback
 * runs at once. Otherwise ActiveApi.queryCodeInfo asks the server whether the code is already
 * active. An "active" value of "1" finishes the flow, while any other answer, a response parse
 * error or a request failure opens ActiveDialog, which is handed the callback instead.
 */
package com.dalterio.module.common.active;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.util.CipherHelper;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.ActiveDialog;
import com.dalterio.module.common.api.ActiveApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveManager {

    static final String TAG = "Active";

    /**
     * Called when the check lets the caller proceed; on the dialog path the callback is passed to
     * ActiveDialog rather than called here.
     */
    public interface ActiveCallback {
        void onFinished();
    }

    /**
     * A null or empty encryptData skips the whole check. The context must be an Activity whenever
     * the dialog can be reached, because showActiveDialog casts it.
     */
    public static void checkActive(final Context context, String encryptData, final ActiveCallback callback) {
        if (TextUtils.isEmpty(encryptData)) {
            callback.onFinished();
            return;
        }
        String data = CipherHelper.decrypt(context, encryptData);
        LogUtils.log(TAG, "doActiveFlow. --> " + data);
        try {
            JSONObject json = new JSONObject(data);
            // getString throws JSONException on any missing key, which lands in the outer catch
            // and finishes without a dialog.
            String state = json.getString("state");
            final String url = json.getString("url");
            final String aQQGroupKey = json.getString("a_qq_group_key");
            // not used, but parsing fails if any of these keys is missing
            json.getString("i_qq_group_key");
            json.getString("i_qq_group_num");
            json.getString("start");
            json.getString("end");
            final String codeId = json.getString("code_id");
            // An empty state or "0" means no activation is required.
            if (TextUtils.isEmpty(state) || state.equals("0")) {
                callback.onFinished();
                return;
            }
            // The request is asynchronous, so checkActive returns before onSuccess or onFailure
            // runs.
            ActiveApi.queryCodeInfo(context, codeId, new RequestCallback() {
                @Override
                public void onSuccess(ResponseData response) {
                    String data = CipherHelper.decrypt(context, response.data);
                    try {
                        JSONObject json = new JSONObject(data);
                        String active = json.getString("active");
                        // not used, but parsing fails if the key is missing
                        json.getString("uid");
                        // Only the exact string "1" counts as active; "0", "true" or an empty
                        // value fall through to the dialog.
                        if (!TextUtils.isEmpty(active) && active.equals("1")) {
                            callback.onFinished();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.log(TAG, "check active exception. --> " + e.toString());
                    }
                    showActiveDialog(context, codeId, url, aQQGroupKey, callback);
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    LogUtils.log(TAG, "check active onFailHandle. --> " + error);
                    // A failed request also shows the dialog, so a network failure never lets the
                    // flow finish on its own.
                    showActiveDialog(context, codeId, url, aQQGroupKey, callback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log(TAG, "parse appActive exception. --> " + e.toString());
            callback.onFinished();
        }
    }

    /**
     * The cast throws ClassCastException for a non-Activity context. The dialog bounces in from
     * the top and zooms out on dismissal.
     */
    public static void showActiveDialog(Context context, String codeId, String url, String aQQGroupKey, ActiveCallback callback) {
        new ActiveDialog((Activity) context, codeId, url, aQQGroupKey, callback).showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }
}
