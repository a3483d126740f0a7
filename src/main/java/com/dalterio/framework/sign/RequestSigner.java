/*
 * Builds signed request parameters and query strings for the SDK's HTTP calls. A signature sorts
 * the keys, joins the non-empty key=value pairs with "&", appends the app key and takes the
 * lowercase MD5 hex. addSignature and computeSign both use this recipe; addSignature also stores
 * the result under "sign". The URL builders fill a new map from AppInfo, DeviceIdProvider and
 * device helpers, sign it (except buildIdUrl), and pass it to appendQuery, which URL-encodes the
 * values.
 */
package com.dalterio.framework.sign;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalterio.framework.deviceid.DeviceIdProvider;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.util.NetworkUtils;
import com.dalterio.module.session.SessionConstants;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RequestSigner {

    /**
     * Changes the caller's map in place and returns the same map with "sign" added. Values are
     * trimmed before signing, so the signature covers the trimmed values.
     */
    public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params){
        // Whole seconds as decimal text, e.g. 123456789 ms gives "123456".
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));

        //去头尾空格
        for (Map.Entry<String, String> entry : params.entrySet()){
            if(!TextUtils.isEmpty(entry.getValue())) {
                // setValue on an entry during iteration is not a structural change, so the map can
                // be updated while the loop runs.
                entry.setValue(entry.getValue().trim());
            }
        }

        //md5
        return addSignature(params, AppInfo.getAppKey(context));
    }

    /**
     * 生成签名
     *
     * @param params
     *            请求参数
     * @param appKey
     *            应用的app key
     */
    private static HashMap<String, String> addSignature(HashMap<String, String> params,
                                                        String appKey) {

        // A null map is returned as null with no signature.
        if (null != params) {
            Set<String> set = params.keySet();
            String[] sortedParam = new String[set.size()];

            String key;

            int i = 0;

            // i advances in the loop update, so each key fills the next array slot.
            for (Iterator<String> it = set.iterator(); it.hasNext(); i++) {
                sortedParam[i] = it.next();
            }

            Arrays.sort(sortedParam);
            StringBuilder sbSign = new StringBuilder();

            for (int j = 0; j < sortedParam.length; j++) {
                key = sortedParam[j];
                String value = params.get(key);
                // Null or empty values are skipped, so a blank field signs the same as a missing
                // key, although appendQuery still sends it as "key=".
                if(TextUtils.isEmpty(value)){
                    continue;
                }
                // Example: {b:"2", a:"1", c:""} with app key K gives "a=1&b=2&K", whose MD5 hex is
                // lowercased.
                sbSign.append(key + "=" + value + "&");
            }

            sbSign.append(appKey);
            String sign = EncryptUtils.encryptMD5ToString(sbSign.toString()).toLowerCase();
            params.put("sign", sign);
        }
        return params;
    }

    /**
     * Same recipe as addSignature, but only returns the signature; params must not be null,
     * because keySet is called on it directly.
     */
    public static String computeSign(HashMap<String, String> params,
                                    String appKey) {
        Set<String> set = params.keySet();
        String[] sortedParam = new String[set.size()];
        int i = 0;
        for (Iterator<String> it = set.iterator(); it.hasNext(); i++) {
            sortedParam[i] = it.next();
        }

        Arrays.sort(sortedParam);
        StringBuilder sbSign = new StringBuilder();

        for (int j = 0; j < sortedParam.length; j++) {
            String key = sortedParam[j];
            String value = params.get(key);
            if(TextUtils.isEmpty(value)){
                continue;
            }
            sbSign.append(key + "=" + value + "&");
        }

        sbSign.append(appKey);
        return EncryptUtils.encryptMD5ToString(sbSign.toString()).toLowerCase();
    }

    /**
     * Follows HashMap iteration order, so the order of parameters in the URL isn't fixed; the
     * sorted signature is not affected. Only values are encoded, keys are not.
     */
    public static String appendQuery(String url, HashMap<String, String> params){
        String  requestParams = "";
        if(params != null){
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
            }
            requestParams = builder.toString();
            // Drops the trailing "&", e.g. "a=1&b=2&" becomes "a=1&b=2"; an empty or null map
            // leaves the url unchanged.
            if (requestParams.lastIndexOf("&") != -1) {
                requestParams = requestParams.substring(0, requestParams.lastIndexOf("&"));
            }
        }
        if (!TextUtils.isEmpty(requestParams)) {
            url += "?" + requestParams;
        }
        return url;
    }

    public static String buildAccountUrl(Context context, String url){
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));

        // getDeviceId also writes the id back to its caches as a side effect.
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        // The token comes from the in-memory SessionHolder here, while buildDeviceInfoUrl reads it
        // from AppInfo.
        params.put("access_token", SessionConstants.SessionHolder.accessToken);

        params.put("role_id", AppInfo.getRoleId(context));
        params.put("role_name", AppInfo.getRoleName(context));
        params.put("role_level", AppInfo.getRoleLevel(context));
        params.put("sid", AppInfo.getServerId(context));
        params.put("sname", AppInfo.getServerName(context));
        params.put("sversion", AppInfo.getSdkVersion(context));

        params.put("os", "android");

        // Signed before "sign" is put, so the signature never covers itself.
        params.put("sign", RequestSigner.computeSign(params, AppInfo.getAppKey(context)));
        return appendQuery(url, params);
    }

    public static String buildDeviceInfoUrl(Context context, String url){
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));

        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("access_token", AppInfo.getAccessToken(context));

        params.put("role_id", AppInfo.getRoleId(context));
        params.put("role_name", AppInfo.getRoleName(context));
        params.put("role_level", AppInfo.getRoleLevel(context));
        params.put("sid", AppInfo.getServerId(context));
        params.put("sname", AppInfo.getServerName(context));
        params.put("sversion", AppInfo.getSdkVersion(context));

        params.put("os", "android");
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("device_model", DeviceUtils.getModel());
        params.put("device_brand", DeviceUtils.getManufacturer());
        params.put("os_ver", Build.VERSION.RELEASE);
        // The device fields are added before signing, so they are covered by the signature too.
        params.put("net", NetworkUtils.getNetworkType(context));

        params.put("sign", RequestSigner.computeSign(params, AppInfo.getAppKey(context)));
        return appendQuery(url, params);
    }

    /**
     * Builds an unsigned query with no timestamp, so no app key is needed.
     */
    public static String buildIdUrl(Context context, String url, String id){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("app_id", AppInfo.getAppId(context));
        params.put("cch_id", AppInfo.getChannelId(context));
        params.put("md_id", AppInfo.getMdId(context));
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        params.put("sdk_ver", AppInfo.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        // The numeric version code is turned into text by concatenation with "".
        params.put("app_vercode", AppUtils.getAppVersionCode(context)+"");

        return appendQuery(url, params);
    }

}
