/*
 * Drives MainActivity under Robolectric against a StubServer started before each test, then checks
 * what the server recorded and what the page loaded. server.received(path) gives the parameter
 * maps of the requests sent to one path. TestSupport.waitFor polls until a condition holds,
 * because requests complete in the background. The tests cover start-up page loading and sign-in,
 * retries after a failed init or sign-in, logout, payment, role reports and the bundled font.
 */
package com.cyrero.sanguo.xxsgz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.module.session.SessionConstants.SessionHolder;
import com.dalterio.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The cdn option makes the server hand out a new page address. The first test expects that
        // address to replace the saved one.
        server = TestSupport.startServer("--cdn", "http://cdn.example/h5slave/v2.html");
    }

    /**
     * Sorted so the comparison does not depend on the order in which the reports arrived.
     */
    private List<String> types(String path) {
        return server.received(path).stream().map(p -> p.get("type")).sorted().collect(Collectors.toList());
    }

    @Test
    public void startLoadsTheSavedUrlAndSignsIn() {
        Context app = RuntimeEnvironment.getApplication();
        // Committed synchronously before onCreate runs, so start-up finds the saved address.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("default_url", "http://cdn.example/saved.html").commit();
        ((X5Application) app).onCreate();
        // Granted before the activity starts, so SJoyMSDK.doInit sends init at once instead of
        // asking for permissions.
        TestSupport.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the saved page loads first; the server's new cdn replaces it and is saved for the next start
        TestSupport.waitFor(() -> String.valueOf(TestSupport.page(activity).getLastLoadedUrl()).startsWith("http://cdn.example/saved.html?v="));
        TestSupport.waitFor(() -> TestSupport.page(activity).getLastLoadedUrl().startsWith("http://cdn.example/h5slave/v2.html?v="));
        TestSupport.waitFor(() -> TestSupport.signedIn(activity));

        ViewGroup content = activity.findViewById(R.id.content_view);
        // The first child of the content view is expected to fill its height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getChildAt(0).getLayoutParams().height);
        // Exactly one init and one SDK login show that nothing was retried on the normal path.
        assertEquals(1, server.received("init").size());
        assertEquals(1, server.received("user/login").size());
        Map<String, String> login = server.received("xhmicro/login").get(0);
        assertEquals("android_xh_10086_1", login.get("channelUID"));
        assertEquals(Constants.access_token, login.get("access_token"));
        assertEquals("http://cdn.example/h5slave/v2.html", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("default_url", ""));
        // The loaded page address carries the signed-in user's id.
        assertTrue(TestSupport.page(activity).getLastLoadedUrl().contains(SessionHolder.uid));
    }

    @Test
    public void aBadGameSignInAnswerAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An access token the server does not know makes the game sign-in fail.
        Constants.access_token = "unknown";
        activity.requestLogin();
        TestSupport.waitFor(() -> server.received("xhmicro/login").size() == 1);
        // Half a second of real time passes with still only one request, showing the retry is not
        // sent at once.
        long handled = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > handled);
        assertEquals(1, server.received("xhmicro/login").size());
        // Advancing the main looper by three seconds fires the delayed retry, so a second game
        // sign-in arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> server.received("xhmicro/login").size() == 2);
    }

    @Test
    public void logoutFromThePageSignsInAgain() {
        MainActivity activity = TestSupport.startSignedIn();
        String firstAnswer = TestSupport.page(activity).getLastLoadedUrl();
        ((X5WebView) TestSupport.page(activity).getJavascriptInterface("android")).logout();
        // The page's logout is expected to reload the page once and sign in again with the current
        // token.
        TestSupport.waitFor(() -> server.received("xhmicro/login").size() == 2);
        assertEquals(1, TestSupport.page(activity).getReloadInvocations());
        assertEquals(Constants.access_token, server.received("xhmicro/login").get(1).get("access_token"));
        // Once the load finishes, the page receives the new sign-in through a loginCP script call.
        TestSupport.finishPage(activity);
        TestSupport.waitFor(() -> !firstAnswer.equals(TestSupport.page(activity).getLastLoadedUrl()));
        assertTrue(TestSupport.page(activity).getLastLoadedUrl().startsWith("javascript:loginCP"));
    }

    @Test
    public void chargeFromThePageEndsUnpaid() {
        MainActivity activity = TestSupport.startSignedIn();
        ((X5WebView) TestSupport.page(activity).getJavascriptInterface("android"))
                .jsCallCharge(600, "o1", "s1", "一区", 7, "r1", "刘备", "gold", "cu");
        // The charge is expected to end with the failure toast.
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = server.received("pay/order").get(0);
        // The page passes 600 and the order carries 6: a factor of 100 between the page's amount
        // and the order's money.
        assertEquals("6", order.get("money"));
        assertEquals("gold", order.get("order_name"));
        assertEquals("刘备", order.get("role_name"));

        // A pay_cancel message gets its own toast text, different from the failure shown above.
        new SJoyMsdkCallbackImpl(activity).onPayFail("pay_cancel");
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleDataFromThePageReachesTheSdkServer() {
        MainActivity activity = TestSupport.startSignedIn();
        X5WebView page = (X5WebView) TestSupport.page(activity).getJavascriptInterface("android");
        // Six page calls yield four role reports and three extra-info reports, seven in all, so at
        // least one page type sends to both paths.
        for (String type : new String[]{"create", "enter", "TASK_FINISH", "HONOR_TYPE", "up_level", "name_changed"}) {
            page.jsSubmitRoleData(type, 42, "刘备", "9", "s1", "一区", 100, "3", "蜀", "t0", "t1", "old");
        }
        TestSupport.waitFor(() -> server.received("role/report").size() == 4 && server.received("role/extends").size() == 3);
        assertEquals(List.of("create", "enter", "update", "upgrade"), types("role/report"));
        assertEquals(List.of("generalType", "honorType", "taskType"), types("role/extends"));
        assertEquals("42", server.received("role/report").get(0).get("roleId"));
        // submitRole saves the role in AppInfo, so its id can be read back after the reports.
        assertEquals("42", AppInfo.getRoleId(activity));
    }

    @Test
    public void theFontIsAnsweredFromTheAssets() throws Exception {
        MainActivity activity = TestSupport.startSignedIn();
        // The font request is answered from the app's assets, byte for byte, with the woff MIME
        // type.
        WebResourceResponse response = TestSupport.page(activity).getWebViewClient()
                .shouldInterceptRequest(TestSupport.webView(activity), "http://cdn.example/font/linlong.woff");
        assertEquals("application/font-woff", response.getMimeType());
        try (InputStream asset = activity.getAssets().open("linlong.woff")) {
            assertArrayEquals(asset.readAllBytes(), response.getData().readAllBytes());
        }
    }

    @Test
    public void aFailedInitIsRetriedAfter500ms() {
        // Kept so the proxy port can be restored once the failure is set up.
        int port = server.port();
        // With the HTTPS proxy port set to 1, the first init request cannot reach the server.
        System.setProperty("https.proxyPort", "1");
        TestSupport.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the failure has put a task on the main looper: the scheduled retry.
        TestSupport.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        System.setProperty("https.proxyPort", String.valueOf(port));
        // 499 ms is one short of the delay, so no init has arrived yet. The next 1 ms makes 500,
        // and the retry goes through and ends in a sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, server.received("init").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        TestSupport.waitFor(() -> Constants.access_token != null);
    }

    @Test
    public void aFailedSdkSignInSignsInAgain() {
        // The stale token goes out with the first SDK login. After the server refuses it, the
        // second login is sent with an empty token.
        AppInfo.setAccessToken(RuntimeEnvironment.getApplication(), "stale");
        TestSupport.startSignedIn();
        List<Map<String, String>> logins = server.received("user/login");
        assertEquals(2, logins.size());
        assertEquals("stale", logins.get(0).get("access_token"));
        assertEquals("", logins.get(1).get("access_token"));
    }
}
