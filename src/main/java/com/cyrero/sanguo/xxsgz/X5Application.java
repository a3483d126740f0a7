/*
 * Sets up the X5 browser core when the process starts, logging how long view and core init take.
 * It also restores the page URL saved by MainActivity.callbackLogin into Constants.defaultUrl.
 */
package com.cyrero.sanguo.xxsgz;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.Calendar;

public class X5Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        final long oldTime = Calendar.getInstance().getTimeInMillis();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core + ", costTime " + (Calendar.getInstance().getTimeInMillis() - oldTime));
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onCoreInitFinished costTime " + (Calendar.getInstance().getTimeInMillis() - oldTime));
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
        initData();

    }

    private void initData() {
        SharedPreferences sharedPreferences= getSharedPreferences("config", MODE_PRIVATE);
        // Falls back to DEFAULT_URL when nothing is saved; this runs before any activity is
        // created, so loadDefaultUrl sees a value.
        Constants.defaultUrl = sharedPreferences.getString("default_url", Constants.DEFAULT_URL);
    }
}
