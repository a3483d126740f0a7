/*
 * Keeps the SDK's settings in two stores: fixed values read once from a properties file in the
 * app's assets, and per-install values such as keys, tokens, device details and the current role,
 * saved in private SharedPreferences. Most getters and setters go through config, get or put, and
 * the loaded properties are the only thing held in a field. A missing string entry reads as an
 * empty string rather than null.
 */
package com.dalterio.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterio.sdk.demo.BuildConfig;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's saved state. App id, channel id and md id come from assets/rsdk_config.properties.
 */
public class AppInfo {

    private static final String PREFS = "rsdk_app_info";
    private static final String CONFIG_FILE = "rsdk_config.properties";
    /**
     * Loaded lazily on the first config call and kept for the life of the process; null means it
     * has not been loaded yet.
     */
    private static Properties config;

    /**
     * Synchronized so that concurrent first calls load the file only once. If opening or parsing
     * fails, the error is printed and an empty Properties is still cached. Every config key then
     * reads as an empty string for the rest of the process, with no retry.
     */
    private static synchronized String config(Context context, String key) {
        if (config == null) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                properties.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            config = properties;
        }
        return config.getProperty(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply makes the value visible to later reads at once and writes it to disk in the
        // background, so a setter does not block its caller.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getAppId(Context context) {
        return config(context, "app_id");
    }

    public static String getChannelId(Context context) {
        return config(context, "cch_id");
    }

    public static String getMdId(Context context) {
        return config(context, "md_id");
    }

    public static String getSdkVersion(Context context) {
        // Comes from the build configuration; the context is not used.
        return BuildConfig.VERSION_NAME;
    }

    public static String getAppKey(Context context) {
        return get(context, "app_key");
    }

    public static void setAppKey(Context context, String appKey) {
        put(context, "app_key", appKey);
    }

    public static String getAccessToken(Context context) {
        return get(context, "access_token");
    }

    public static void setAccessToken(Context context, String token) {
        put(context, "access_token", token);
    }

    public static boolean isGuest(Context context) {
        return prefs(context).getBoolean("guest", false);
    }

    public static void setGuest(Context context, boolean guest) {
        prefs(context).edit().putBoolean("guest", guest).apply();
    }

    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so auto login stays on until setAutoLogin(false) has been stored;
        // isGuest, by contrast, defaults to false.
        return prefs(context).getBoolean("auto_login", true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean("auto_login", autoLogin).apply();
    }

    public static String getDeviceId(Context context) {
        return get(context, "device_id");
    }

    public static void setDeviceId(Context context, String deviceId) {
        put(context, "device_id", deviceId);
    }

    public static String getMac(Context context) {
        return get(context, "mac");
    }

    public static void setMac(Context context, String mac) {
        put(context, "mac", mac);
    }

    public static String getImei(Context context) {
        return get(context, "imei");
    }

    public static void setImei(Context context, String imei) {
        put(context, "imei", imei);
    }

    public static String getRoleId(Context context) {
        return get(context, "role_id");
    }

    public static String getRoleName(Context context) {
        return get(context, "role_name");
    }

    public static String getRoleLevel(Context context) {
        return get(context, "role_level");
    }

    public static String getServerId(Context context) {
        return get(context, "server_id");
    }

    public static String getServerName(Context context) {
        return get(context, "server_name");
    }

    public static void setRole(Context context, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        // All five role values go through one editor and one apply, so they are stored together
        // and a reader sees either all old or all new values.
        prefs(context).edit().putString("role_id", roleId).putString("role_name", roleName).putString("role_level", roleLevel)
                .putString("server_id", serverId).putString("server_name", serverName).apply();
    }
}
