/*
 * Hosts the game page in an X5 web view and bridges it to the SDK and the game's login server.
 * onCreate starts SDK init, and the callback class then loads the page and starts SDK login; on
 * success it stores the token and calls requestLogin. The HTTP reply reaches callbackLogin, which
 * may switch the page URL, keeps the reply in platformData and hands it to the page through the
 * loginCP script. Charge, role and extended-info methods turn page data into SDK requests, and
 * lifecycle methods forward to the SDK.
 */
package com.cyrero.sanguo.xxsgz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private SJoyMsdkCallback mSJoyMsdkCallback;//sdkinfo回调
    private X5WebView mWebView;
    private FrameLayout mContentView;//webview容器
    //sdkinfo登录返回的数据
    private String  platformData;
    private Bitmap bitmap;
    /**
     * Bound to the main looper so login retries run on the UI thread, where the web view can be
     * touched; onDestroy clears its queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //获取容器
        mContentView = (FrameLayout) findViewById(R.id.content_view);
        //设置容器的屏幕常亮
        mContentView.setKeepScreenOn(true);

        //初始化sdk
        mSJoyMsdkCallback = new SJoyMsdkCallbackImpl(this);
        // Init results go to SJoyMsdkCallbackImpl, whose onInitSuccess loads the page through
        // loadDefaultUrl and starts SDK login.
        SJoyMSDK.getInstance().doInit(this, Constants.APPKEY, mSJoyMsdkCallback);


        initView();

    }

    //初始化webview控件
    private void initView() {

        mWebView = new X5WebView(this);

        mContentView.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    //加载url
    public void loadDefaultUrl(){
        // Constants.defaultUrl holds either the value X5Application restored at startup or the
        // latest "cdn" from a login reply.
        mWebView.loadIndex(Constants.defaultUrl);
    }

    //切换账号
    public void userSwitch() {
        // Clearing platformData reopens the requestLogin guard so the next account can log in; the
        // reload is posted to the web view.
        SJoyMSDK.getInstance().userSwitch(this);
        platformData = null;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }


    //截屏
    public Bitmap captureScreen(){
        return null;
    }

    public void setCaptureImg(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    //登录
    public void requestLogin(){
        // A non-null platformData means login already completed for the current account, so
        // repeated SDK callbacks or retries send no second request; userSwitch resets it.
        if(platformData != null){
            return;
        }
        HttpParam param = new HttpParam();
        String appId = SJoyMSDK.getInstance().getAppConfig(this).getApp_id();
        String cchId = SJoyMSDK.getInstance().getAppConfig(this).getCch_id();
        param.addParam("appId",appId);
        param.addParam("cchId",cchId);
        // For example, app id "10" and channel id "3" give channelUID "android_xh_10_3".
        param.addParam("channelUID",Constants.CHANNEL +"_" + appId + "_" + cchId);
        param.addParam("access_token",Constants.access_token);
        HttpRequest request = new HttpRequest(this);
        // The endpoint is LOGIN_URL + LOGIN_CONTROL + "login", and the "login" call type routes
        // the reply to callbackLogin.
        request.execute(Constants.LOGIN_URL + Constants.LOGIN_CONTROL + "login",param.getQueryString(),"login");
    }

    /**
     * Expects JSON with "code"; on SUCCESS it reads "cdn" as the page URL. A different URL is
     * adopted, loaded, and saved under "default_url" in the "config" preferences, which
     * X5Application reads on the next start. Any other code, or unparsable text such as the ""
     * from a failed request, schedules retryLogin.
     */
    public void callbackLogin(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (code == Constants.SUCCESS) {
                //服务器返回了新的url地址时保存下来
                String defaultUrl = jsonObject.getString("cdn");
                if(!Constants.defaultUrl.equals(defaultUrl)){
                    Constants.defaultUrl = defaultUrl;
                    mWebView.loadIndex(Constants.defaultUrl);
                    SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("default_url", Constants.defaultUrl);
                    editor.commit();
                }
                // A reply that differs from the previous login's, for example after an account
                // switch, reloads the page before the new data is pushed.
                if(platformData != null && !platformData.equals(response)){
                    mWebView.loadIndex(Constants.defaultUrl);
                }

                platformData = response;
                // Pushes the data only if the page has finished loading; otherwise nothing is sent
                // from here.
                tryTranslateDataToWeb();
            } else {
                Log.d(Constants.LOG_TAG,"login error:" +jsonObject.getString("msg"));
                retryLogin();
            }
        } catch (JSONException e) {
            Log.d(Constants.LOG_TAG,"login error:" + response);
            retryLogin();
        }
    }

    //登录失败时稍后再试
    private void retryLogin(){
        // Retries 3 seconds later through the main-looper handler with a fresh HTTP request, and
        // this repeats until a success code arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLogin();
            }
        }, 3000);
    }

    /**
     * Calls the page's loginCP(data, loginUrl, control), with the login reply escaped so it can
     * sit inside a single-quoted JS string literal.
     */
    public void tryTranslateDataToWeb(){
        if (mWebView.isWebPageFinished() && platformData != null) {
            String script = "javascript:loginCP('" + escapeJsString(platformData) + "','" + Constants.LOGIN_URL + "','" + Constants.LOGIN_CONTROL + "')";
            Log.d(Constants.LOG_TAG,script);
            mWebView.loadUrl(script);
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Sends the order fields to the "charge" endpoint as a GET query; the reply goes to
     * callbackCharge.
     */
    public void requestCharge(String money,String openid, String serverID, String serverName, String playerId, String roleLevel, String roleName, String subject, String channelUID){
        HttpParam param = new HttpParam();
        param.addParam("money",money);
        param.addParam("openid",openid);
        param.addParam("serverID", serverID);
        param.addParam("serverName", serverName);
        param.addParam("playerId", playerId);
        param.addParam("roleLevel", roleLevel);
        param.addParam("roleName", roleName);
        param.addParam("subject", subject);
        param.addParam("channelUID", channelUID);

        HttpRequest request = new HttpRequest(this);
        request.execute(Constants.LOGIN_URL + Constants.LOGIN_CONTROL + "charge",param.getQueryString(),"charge");
    }

    /**
     * Turns the server's order JSON into the SDK pay map. money arrives in hundredths and is
     * integer-divided, so 650 becomes "6". order_name is the second "_"-separated part of subject,
     * e.g. "gold_60 Gems" gives "60 Gems". A subject without "_" or a missing field throws and is
     * only logged, so userPay is not called.
     */
    public void callbackCharge(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            HashMap<String, String> payInfo = new HashMap<>();
            payInfo.put("money", String.valueOf(jsonObject.getInt("money")/100));//商品价格
            payInfo.put("order_no", jsonObject.getString("orderNo"));//游戏方订单号
            payInfo.put("order_name", jsonObject.getString("subject").split("_")[1]);//商品名称
            payInfo.put("order_ext", "");//扩展字段
            payInfo.put("role_id", jsonObject.getString("playerId"));//角色ID
            payInfo.put("role_name", jsonObject.getString("roleName"));//角色名称
            payInfo.put("role_level", jsonObject.getString("roleLevel"));//角色等级
            payInfo.put("server_id", jsonObject.getString("serverID"));//服务器ID
            payInfo.put("server_name", jsonObject.getString("serverName"));//服务器名称
            SJoyMSDK.getInstance().userPay(this, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //操作角色信息
    public void subRoleInfo(String typeName, String roleId, String roleName, String roleLevel, String serverID, String serverName, String balance, String roleVIP,String faction, String createTime, String levelTime, String rolelastname) {
        // Builds the role map shared by the SDK role events; typeName picks the call, and an
        // unmatched type makes no SDK call. "up_level" and "name_changed" add their extra fields
        // only for their own call.
        HashMap<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", roleId);
        roleInfo.put("roleName", roleName);
        roleInfo.put("roleLevel", roleLevel);
        roleInfo.put("serverId", serverID);
        roleInfo.put("serverName", serverName);
        roleInfo.put("balance", balance);
        roleInfo.put("vip", roleVIP);
        roleInfo.put("partyName", faction);
        roleInfo.put("timeCreate", createTime);
        roleInfo.put("extra", "");

        switch (typeName){
            case "create":
                SJoyMSDK.getInstance().roleCreate(roleInfo);
                break;
            case "enter":
                SJoyMSDK.getInstance().roleEnterGame(roleInfo);
                // For "enter", rolelastname is passed into the fight-value slot and balance into
                // the coin slot of submitExtendsInfo.
                submitExtendsInfo(typeName, roleId, roleName, roleLevel, serverID, serverName, roleVIP, rolelastname, balance);
                break;
            case "TASK_FINISH":
            case "HONOR_TYPE":
                // For tasks and honours, levelTime carries the id and rolelastname carries the
                // name.
                submitExtendsInfo(typeName, roleId,roleName, roleLevel,serverID,serverName,roleVIP,levelTime,rolelastname);
                break;
            case "up_level":
                roleInfo.put("timeLevelUp", levelTime);
                SJoyMSDK.getInstance().roleUpgrade(roleInfo);
                break;
            case "name_changed":
                roleInfo.put("lastRoleName", rolelastname);
                roleInfo.put("extra", rolelastname);
                SJoyMSDK.getInstance().roleUpdate(roleInfo);
                break;
        }
    }

    //扩展信息
    public void submitExtendsInfo(String typeName, String roleId,String roleName, String roleLevel,String serverID,
                                  String serverName, String roleVIP, String time_levelup, String extras) {
        // The base fields are the same for every type. typeName adds the fields for one of the
        // SDK's "generalType", "taskType" or "honorType" reports, and other types submit nothing.
        // Tasks are always reported with status "1".
        HashMap<String, String> extendsInfo = new HashMap<>();
        extendsInfo.put("roleId", roleId);
        extendsInfo.put("roleName", roleName);
        extendsInfo.put("roleLevel", roleLevel);
        extendsInfo.put("serverId", serverID);
        extendsInfo.put("serverName", serverName);
        extendsInfo.put("vip", roleVIP);
        switch (typeName){
            case "enter":
                extendsInfo.put("fightValue", time_levelup);
                extendsInfo.put("roleProfession", "");
                extendsInfo.put("rolePayTotal", "");
                extendsInfo.put("roleCoin1", extras);
                extendsInfo.put("roleCoin2", "");
                SJoyMSDK.getInstance().submitExtendsInfo("generalType", extendsInfo);
                break;
            case "TASK_FINISH":
                extendsInfo.put("gameTaskId", time_levelup);//任务id
                extendsInfo.put("gameTaskName", extras);//任务名称
                extendsInfo.put("gameTaskStatus", "1");//任务状态
                extendsInfo.put("gameTaskDetail", "");//任务详情
                SJoyMSDK.getInstance().submitExtendsInfo("taskType", extendsInfo);
                break;
            case "HONOR_TYPE":
                extendsInfo.put("gameHonorId", time_levelup);//荣誉id
                extendsInfo.put("gameHonorName", extras);//荣誉名称
                extendsInfo.put("gameHonorDetail", "");//荣誉详情
                SJoyMSDK.getInstance().submitExtendsInfo("honorType", extendsInfo);

                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback forwards to the SDK after the framework's own handling.
        SJoyMSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SJoyMSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SJoyMSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SJoyMSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SJoyMSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SJoyMSDK.getInstance().onDestroy();
        // Drops pending login retries so none run against the destroyed activity and web view.
        mHandler.removeCallbacksAndMessages(null);

        // Detaches the clients and stops loading before destroy so no page callbacks arrive during
        // teardown, then nulls the field.
        if (mWebView != null) {
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearHistory();
            mWebView.stopLoading();
            mWebView.pauseTimers();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SJoyMSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SJoyMSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SJoyMSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJoyMSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the SDK decides on exit; SJoyMsdkCallbackImpl.onExitGameSuccess
        // then finishes the activity and ends the process.
        SJoyMSDK.getInstance().doExitGame(this);
    }
}
