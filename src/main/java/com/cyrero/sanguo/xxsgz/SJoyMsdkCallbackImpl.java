/*
 * Receives the SDK's results and drives MainActivity's startup chain. Init success loads the page,
 * starts SDK login and registers the screen-capture source. Login or account-switch success stores
 * the token in Constants and asks the activity to log in to the game server. Init, login and
 * switch failures retry, pay failures show a toast, logout triggers an account switch, and exit
 * success ends the process.
 */
package com.cyrero.sanguo.xxsgz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;

public class SJoyMsdkCallbackImpl implements SJoyMsdkCallback {

    private MainActivity mainActivity;

    private Toast mToast;

    public SJoyMsdkCallbackImpl(MainActivity activity) {
        mainActivity = activity;
    }

    //初始化回调
    @Override
    public void onInitSuccess() {
        Log.d(Constants.LOG_TAG,"SDK初始化成功！");
        //加载url
        mainActivity.loadDefaultUrl();

        SJoyMSDK.getInstance().userLogin(mainActivity);

        // The SDK asks for screenshots through this object, and the image comes from
        // MainActivity.captureScreen.
        SJoyMSDK.getInstance().setScreenCaptureDrawable(new ScreenCaptureDrawable(){
            @Override
            public Bitmap captureImage() {
                return mainActivity.captureScreen();
            }
        });
    }

    //初始化失败回调
    @Override
    public void onInitFail(String msg) {
        Log.d(Constants.LOG_TAG,"SDK初始化失败：" +msg);
        // Retries init after 500 ms with this same callback so the chain resumes on success; the
        // Handler uses the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //初始化，失败重试
                SJoyMSDK.getInstance().doInit(mainActivity, Constants.APPKEY, SJoyMsdkCallbackImpl.this);
            }
        },500);
    }

    //登录成功回调
    @Override
    public void onLoginSuccess(Bundle bundle) {
        Log.d(Constants.LOG_TAG,"SDK登录成功：\nuid：" + bundle.getString("uid"));
        // The token must be set before requestLogin, which sends it as access_token.
        Constants.access_token = bundle.getString("token");
        mainActivity.requestLogin();
    }

    //登录失败回调
    @Override
    public void onLoginFail(String msg) {
        Log.d(Constants.LOG_TAG,"SDK登录失败：" + msg);

        // Retries immediately, with no delay or attempt limit.
        SJoyMSDK.getInstance().userLogin(mainActivity);
    }

    //切换账号成功回调
    @Override
    public void onUserSwitchSuccess(Bundle bundle) {
        Log.d(Constants.LOG_TAG,"SDK切换帐号成功：\nuid：" + bundle.getString("uid"));
        Constants.access_token = bundle.getString("token");
        // requestLogin proceeds only if userSwitch cleared platformData beforehand.
        mainActivity.requestLogin();
    }

    //切换账号失败回调
    @Override
    public void onUserSwitchFail(String msg) {
        Log.d(Constants.LOG_TAG,"SDK切换帐号失败：" + msg);
        SJoyMSDK.getInstance().userSwitch(mainActivity);
    }

    //充值成功回调
    @Override
    public void onPaySuccess(Bundle bundle) {
        //充值逻辑根据业务逻辑处理
        Log.d(Constants.LOG_TAG,"SDK支付成功，请在游戏内发货！");
    }

    //充值失败回调
    @Override
    public void onPayFail(String msg) {
        if ("pay_cancel".equals(msg)) {
            showToast("取消支付");
        }else {
            showToast("支付失败");
        }
    }

    //退出回调
    @Override
    public void onExitGameSuccess() {
        Log.d(Constants.LOG_TAG,"SDK退出成功！");
        // System.exit(1) then ends the whole process after the activity is finished.
        mainActivity.finish();
        //杀掉应用
        System.exit(1);
    }

    //退出取消回调
    @Override
    public void onExitGameFail() {
        Log.d(Constants.LOG_TAG,"SDK退出取消！");
    }

    //注销成功回调
    @Override
    public void onLogoutSuccess() {
        Log.d(Constants.LOG_TAG,"SDK注销成功！");
        // MainActivity.userSwitch opens the SDK's switch flow, clears the stored login and reloads
        // the page.
        mainActivity.userSwitch();
    }

    //注销失败回调
    @Override
    public void onLogoutFail(String msg) {
        Log.d(Constants.LOG_TAG,"SDK注销失败！");
    }


    /**
     * Reuses one Toast so a new message replaces the shown text instead of queuing another toast.
     */
    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT);
            mToast.setText(msg);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }


    private Runnable reloginSDK=new Runnable() {
        @Override
        public void run() {
            Log.e(Constants.LOG_TAG, "登录未返回");
            SJoyMSDK.getInstance().userLogin(mainActivity);
        }
    };
}
