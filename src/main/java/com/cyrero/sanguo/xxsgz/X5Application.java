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
            public void onViewInitFinished(boolean b) {
                Log.d("app", " onViewInitFinished is " + b + ", costTime " + (Calendar.getInstance().getTimeInMillis() - oldTime));
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onCoreInitFinished costTime " + (Calendar.getInstance().getTimeInMillis() - oldTime));
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
        initDate();

    }

    private void initDate() {
        SharedPreferences sharedPreferences= getSharedPreferences("config", MODE_PRIVATE);
        Constants.defaultUrl = sharedPreferences.getString("default_url", Constants.DEFAULT_URL);
    }
}
