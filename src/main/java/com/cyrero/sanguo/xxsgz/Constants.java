/*
 * Process-wide settings: the SDK token and current page URL are mutable statics filled at runtime,
 * while the rest are fixed endpoint parts, the channel tag, the log tag and the server's success
 * code.
 */
package com.cyrero.sanguo.xxsgz;

public class Constants {
	public static String access_token;

	public static String defaultUrl;
	public static final int SUCCESS = 1;
	public static final String LOG_TAG = "[XH_app]----->";

	public static final String DEFAULT_URL = "http://cdn.example/h5slave/micro.html";
	public static final String CHANNEL = "android_xh";
	public static final String LOGIN_URL = "https://login.example/";
	public static final String LOGIN_CONTROL = "xhmicro/";
	public static final String APPKEY = "YOUR_APP_KEY";//SDK key
}
