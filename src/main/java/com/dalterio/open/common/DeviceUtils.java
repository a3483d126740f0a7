/*
 * Returns device details: the Wi-Fi MAC address through the application context's WifiManager, or
 * empty on any exception, plus the manufacturer and model from Build.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceUtils {
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
