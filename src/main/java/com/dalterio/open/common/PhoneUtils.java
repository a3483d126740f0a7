/*
 * Returns the device ID from TelephonyManager, or an empty string when the call throws.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {
    public static String getIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }
}
