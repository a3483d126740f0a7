package com.dalterio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrero.sanguo.xxsgz.Constants;
import com.cyrero.sanguo.xxsgz.MainActivity;
import com.cyrero.sanguo.xxsgz.R;
import com.dalterio.module.session.SessionConstants.SessionHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.StubServer;

/** Starts the stand-in server and the app the way a user would, and waits on the main looper. */
public class TestSupport {

    public static StubServer server;

    /** Extra args go to the stand-in (e.g. "--codes", "A1"); it serves as this JVM's HTTPS proxy, trusted. */
    public static StubServer startServer(String... args) {
        if (server != null) {
            server.stop();
        }
        List<String> all = new ArrayList<>(Arrays.asList("--port", "0", "--app-key", Constants.APPKEY));
        all.addAll(Arrays.asList(args));
        server = StubServer.start(all.toArray(new String[0]));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.ssl().getSocketFactory());
        SessionHolder.accessToken = null;
        SessionHolder.uid = null;
        Constants.access_token = null;
        return server;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system web view inside the app's X5WebView. */
    public static WebView webView(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.content_view);
        return (WebView) ((com.tencent.smtt.sdk.WebView) content.getChildAt(0)).getView();
    }

    public static ShadowWebView page(MainActivity activity) {
        return shadowOf(webView(activity));
    }

    public static void finishPage(MainActivity activity) {
        ShadowWebView page = page(activity);
        page.getWebViewClient().onPageFinished(webView(activity), page.getLastLoadedUrl());
    }

    /** Starts the app with its permissions granted and waits until the page has the game's sign-in. */
    public static MainActivity startSignedIn() {
        grantPermissions();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> page(activity).getLastLoadedUrl() != null);
        waitFor(() -> signedIn(activity));
        return activity;
    }

    /** Finishes the page until it has been handed the game's sign-in. */
    public static boolean signedIn(MainActivity activity) {
        if (page(activity).getLastLoadedUrl().startsWith("javascript:loginCP")) {
            return true;
        }
        finishPage(activity);
        return false;
    }
}
