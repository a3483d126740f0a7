/*
 * Hosts a web page in a Tencent X5 WebView for MainActivity and lets page scripts call back into
 * it through a bridge object named "android". The constructor registers the bridge first, then
 * installs the page client, the chrome client and the settings, in that order. The page client
 * serves one bundled font from the assets, keeps every navigation inside this view, and when a
 * page finishes sets a ready flag and asks the activity to push its data to the page. loadIndex
 * and reload clear that flag, so isWebPageFinished reports true only after the current load has
 * ended.
 */
package com.cyrero.sanguo.xxsgz;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.Calendar;

/**
 * @Description: X5内核WebView
 */

class X5WebView extends WebView {

    /**
     * Owning activity: it supplies the assets and the files directory for the cache path, and it
     * receives the page-finished and bridge callbacks.
     */
    private MainActivity mainActivity;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(MainActivity activity) {
        super(activity);
        this.mainActivity = activity;

        // Makes every @JavascriptInterface method of this object callable from page script under
        // the name android, e.g. android.logout().
        addJavascriptInterface(this, "android");

        getView().setClickable(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Runs after the bridge is registered, so the bridge already exists before any page is
        // loaded.
        this.initialDefaultParam();
    }

    /**
     * False from the start of loadIndex or reload until onPageFinished; the activity can poll it
     * to see whether the page is ready for data.
     */
    private boolean isWebPageFinished;
    private void initialDefaultParam() {
        this.setOverrideWebViewClient();
        this.setOverrideWebChromeClient();
        this.initialWebSetting();
    }

    private void setOverrideWebViewClient() {
        this.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL into this same view and returning true keeps navigation inside
                // the view instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Any request whose URL contains "linlong.woff", whatever its host or query, is
                // answered from the asset of that name; if the asset can't be opened, the request
                // falls through to the normal load.
                if (url.contains("linlong.woff")) {
                    try {
                        return new WebResourceResponse("application/font-woff", "utf-8", mainActivity.getAssets().open("linlong.woff"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is set before tryTranslateDataToWeb runs, so the activity already sees
                // the page as ready during that call.
                isWebPageFinished = true;

                mainActivity.tryTranslateDataToWeb();
            }
        });
    }

    public boolean isWebPageFinished() {
        return isWebPageFinished;
    }

    public void loadIndex(String url) {
        // Cleared before loading, so a finish from the previous page can't be read as the finish
        // of this one.
        isWebPageFinished = false;
        Log.d(Constants.LOG_TAG,url);
        // The v parameter is the current time in epoch milliseconds, e.g. url + "?v=123456789", so
        // each load has a unique URL and isn't served from cache.
        loadUrl(url + "?v=" + Calendar.getInstance().getTime().getTime());
    }

    @Override
    public void reload() {
        // Cleared for the same reason as in loadIndex before the page loads again.
        isWebPageFinished = false;
        super.reload();
    }

    private void setOverrideWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(null, url, message, jsResult);
            }
        });
    }

    private void initialWebSetting() {
        WebSettings webSettings = getSettings();

        /* JS相关 */
        // 设置是否支持JS。从服务器端传递过来的JS脚本的解析是在webkit的解析引擎中运行的
        webSettings.setJavaScriptEnabled(true);

        // 将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 适应内容大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持跨域访问本地文件file:///
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // 缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置是否允许WebView使用File协议  android,true
        webSettings.setAllowFileAccess(true);
        // 设置是否允许内容URL访问
        webSettings.setAllowContentAccess(true);

        // 自动加载图片资源
        webSettings.setLoadsImagesAutomatically(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否支持缩放。TRUE表示支持缩放
        webSettings.setSupportZoom(true);
        // 设置是否使用其内置的变焦机制，该机制结合屏幕缩放控件使用，默认是false，不使用内置变焦机制
        webSettings.setBuiltInZoomControls(true);
        //多窗口
        webSettings.setSupportMultipleWindows(true);

        // 设置缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The app cache has no size limit; the app cache, the databases and the geolocation
        // database all share one "webcache" directory under the app's private files directory.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        String appCachePath = mainActivity.getFilesDir().getAbsolutePath() + "/webcache";

        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(appCachePath);
        webSettings.setGeolocationDatabasePath(appCachePath);

        // 支持插件（Flash插件），可设置为ON_DEMAND，表示按需加载 默认为OFF，不支持
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //同步cookies
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll request is pinned to the origin, whatever x and y are, so the content can't
        // be moved; the hidden scrollbars set in the constructor match this.
        super.scrollTo(0, 0);
    }

    /* 设置 Java 和 JS 的桥梁 */
    @JavascriptInterface
    public void logout() {
        Log.d(Constants.LOG_TAG, "JS call Android method : logout()");
        // A logout from the page is handled by the activity's account switch.
        mainActivity.userSwitch();
    }

    @JavascriptInterface
    public void jsCallCharge(final long money, final String openid, final String serverID, final String serverName, final long playerId,
                             final String roleLevel, final String roleName, final String subject, final String channelUID) {
        Log.d(Constants.LOG_TAG, "JS call Android method : jsCallCharge()");
        // money and playerId arrive as longs and are passed on as decimal strings; String.valueOf
        // turns a null openid into the text "null".
        mainActivity.requestCharge(String.valueOf(money), String.valueOf(openid), serverID,
                serverName, String.valueOf(playerId), roleLevel, roleName, subject, channelUID);
    }

    @JavascriptInterface
    public void jsSubmitRoleData(final String typeName, final long roleId, final String roleName,
                                 final String roleLevel, final String serverID, final String serverName, final long balance,
                                 final String roleVIP, final String faction, final String createTime, final String levelTime,
                                 final String rolelastname) {
        Log.d(Constants.LOG_TAG, "JS call Android method : jsSubmitRoleData()");
        // roleId and balance are turned into decimal strings; all other arguments are passed on
        // unchanged and in the same order.
        mainActivity.subRoleInfo(typeName, String.valueOf(roleId), roleName,
                roleLevel, serverID, serverName, String.valueOf(balance),
                roleVIP, faction, createTime, levelTime, rolelastname);
    }
}
