/*
 * Drives the account centre as a signed-in player. Each test starts the stub server and a
 * signed-in MainActivity, opens the centre and inspects its dialog. items() walks the More grid's
 * rows to list its entries in order, and the icon helpers read back which drawable each entry
 * shows. The tests cover grid columns per orientation, names and badges, selected icons, URL icons
 * and their fallback, and what each entry opens. They also cover the auto-login setting, account
 * switching and real-name submission. tearDown dismisses the dialog so it does not outlive its
 * test.
 */
package com.dalterio.module.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.sanguo.xxsgz.Constants;
import com.cyrero.sanguo.xxsgz.MainActivity;
import com.cyrero.sanguo.xxsgz.R;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.util.CipherHelper;
import com.dalterio.module.account.data.MenuConfig;
import com.dalterio.module.account.ui.AccountDialog;
import com.dalterio.module.session.SessionConstants.SessionHolder;
import com.dalterio.testing.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The account centre as a signed-in player uses it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    private StubServer server;
    private MainActivity activity;
    /**
     * Set by open() and dismissed in tearDown.
     */
    private Dialog dialog;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        activity = TestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Taps the float button: the centre opens on the More grid; its item views in order. */
    private List<View> open() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The float button is taken to be the last view added to the content frame.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // The centre is the newest dialog shown.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return items();
    }

    private List<View> items() {
        ViewGroup grid = dialog.findViewById(R.id.rsdk_fw_more_content_ll);
        List<View> items = new ArrayList<>();
        // Rows sit at the odd child indexes 1, 3, 5 and so on, and other children are skipped.
        // Seven entries in two columns give rows of 2, 2, 2 and 1.
        for (int i = 1; i < grid.getChildCount(); i += 2) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                items.add(row.getChildAt(j));
            }
        }
        return items;
    }

    private int columns() {
        // The first row, at index 1, is always full for seven entries in two or four columns, so
        // its child count is the column count.
        return ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.rsdk_fw_more_content_ll)).getChildAt(1)).getChildCount();
    }

    private static ImageView icon(View item) {
        return item.findViewById(R.id.rsdk_fw_sii_icon_img);
    }

    private static int iconRes(View item) {
        // The resource id the drawable was created from, read through Robolectric's shadow. This
        // tells a normal icon from a selected one.
        return shadowOf(icon(item).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap bitmap(View item) {
        // Null when the icon is not a BitmapDrawable. The URL-loaded icon is checked through this.
        return icon(item).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon(item).getDrawable()).getBitmap() : null;
    }

    @Test
    public void moreGridHasTwoColumnsPortraitFourLandscape() {
        // Seven entries in two columns in portrait.
        assertEquals(7, open().size());
        assertEquals(2, columns());
        // Switching to landscape and passing on the new configuration should lay the grid out in
        // four columns while keeping all seven entries.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(4, columns());
        assertEquals(7, items().size());
    }

    @Test
    public void namesComeFromServerOrBundledStringsWithBadgesWhereFlagged() {
        List<String> names = new ArrayList<>();
        for (View item : open()) {
            names.add(((TextView) item.findViewById(R.id.rsdk_fw_sii_name_tv)).getText().toString());
        }
        // Flagged entries get a space and a dot appended to their name.
        assertEquals(List.of("客服", "论坛", "实名认证", "消息 ●", "礼包 ●", "设置", "活动"), names);
    }

    @Test
    public void eachTapLeavesOneIconSelected() {
        List<View> items = open();
        // The first six entries use bundled icons, and each array lists them in grid order, normal
        // and selected.
        int[] normal = {R.drawable.rsdk_fw_service_icon, R.drawable.rsdk_fw_forum_icon, R.drawable.rsdk_fw_verify_icon,
                R.drawable.rsdk_fw_news_icon, R.drawable.rsdk_fw_gif_icon, R.drawable.rsdk_fw_setting_icon};
        int[] selected = {R.drawable.rsdk_fw_service_icon_selected, R.drawable.rsdk_fw_forum_icon_selected,
                R.drawable.rsdk_fw_verify_icon_selected, R.drawable.rsdk_fw_news_icon_selected,
                R.drawable.rsdk_fw_git_icon_selected, R.drawable.rsdk_fw_setting_icon_selected};
        // The seventh entry's icon comes from a URL, so the test waits for its bitmap before
        // tapping.
        TestSupport.waitFor(() -> bitmap(items.get(6)) != null);
        Bitmap urlIcon = bitmap(items.get(6));
        // Tapping each entry in turn must leave only that entry selected among the six bundled
        // icons.
        for (int i = 0; i < 7; i++) {
            items.get(i).performClick();
            // Tapping the seventh entry loads a different bitmap, its selected image.
            if (i == 6) {
                TestSupport.waitFor(() -> bitmap(items.get(6)) != urlIcon);
            }
            for (int j = 0; j < 6; j++) {
                assertEquals(j == i ? selected[j] : normal[j], iconRes(items.get(j)));
            }
        }
        items.get(0).performClick();
        // Tapping the first entry brings back the very same bitmap object, not a reloaded copy.
        assertSame(urlIcon, bitmap(items.get(6)));
    }

    @Test
    public void urlIconThatFailsShowsTheDefaultIcon() {
        // Changed before open(), so the grid is built with an icon address that cannot load.
        MenuConfig.items.get(6).iconUrl = "https://msdk.example/icons/missing.png";
        View item = open().get(6);
        // The icon falls back to the default drawable once the load fails.
        TestSupport.waitFor(() -> icon(item).getDrawable() != null && iconRes(item) == R.drawable.rsdk_fw_default_icon);
    }

    @Test
    public void itemsOpenTheirWebPageOrPage() {
        List<View> items = open();
        // Names ending in Page switch the dialog's current page. The rest are the path prefixes of
        // web pages opened through an intent.
        String[] opens = {"kf", "lt", "RealNamePage", "msg", "gf", "SettingPage", "act"};
        for (int i = 0; i < 7; i++) {
            items.get(i).performClick();
            if (opens[i].endsWith("Page")) {
                assertEquals(opens[i], AccountDialog.currentPage.getClass().getSimpleName());
            } else {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // Each web page opens with ACTION_VIEW at its _display path and carries the
                // session's access token.
                assertTrue(intent.getDataString().startsWith("https://msdk.example/web/" + opens[i] + "_display?"));
                assertTrue(intent.getDataString().contains("access_token=" + SessionHolder.accessToken));
            }
        }
    }

    @Test
    public void autoLoginSwitchIsSavedAndReadBack() {
        // Entry 5 opens the settings page, where the auto-login switch starts checked.
        open().get(5).performClick();
        Switch auto = dialog.findViewById(R.id.rsdk_fw_setting_auto_switch);
        assertTrue(auto.isChecked());
        auto.performClick();
        // One tap turns auto-login off in AppInfo at once.
        assertFalse(AppInfo.isAutoLogin(activity));
        View back = dialog.findViewById(R.id.rsdk_fw_header_back_rl);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Going back and opening settings again shows the switch as AppInfo now holds it.
        back.performClick();
        items().get(5).performClick();
        assertFalse(((Switch) dialog.findViewById(R.id.rsdk_fw_setting_auto_switch)).isChecked());
    }

    private void assertSignedOutAndInAgain(String token) {
        // The centre is closed, one logout is sent, and a sign-in follows with a token different
        // from the one before.
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> server.received("user/logout").size() == 1
                && Constants.access_token != null && !token.equals(Constants.access_token));
    }

    @Test
    public void switchAccountSignsOut() {
        // A non-guest account switches straight away, with no warning page.
        AppInfo.setGuest(activity, false);
        String token = Constants.access_token;
        open().get(5).performClick();
        dialog.findViewById(R.id.rsdk_fw_switch_account_rl).performClick();
        assertSignedOutAndInAgain(token);
    }

    @Test
    public void guestSwitchWarnsThenSwitchesAnyway() {
        // The signed-in account starts as a guest, so switching shows the warning page first. Its
        // switch button then goes ahead anyway.
        assertTrue(AppInfo.isGuest(activity));
        String token = Constants.access_token;
        open().get(5).performClick();
        dialog.findViewById(R.id.rsdk_fw_switch_account_rl).performClick();
        assertEquals("WarningPage", AccountDialog.currentPage.getClass().getSimpleName());
        dialog.findViewById(R.id.rsdk_fw_ba_a_switch_btn).performClick();
        assertSignedOutAndInAgain(token);
    }

    @Test
    public void realNameGoesEncryptedAndShowsTheAnswer() throws Exception {
        // Entry 2 opens real-name verification.
        open().get(2).performClick();
        EditText name = dialog.findViewById(R.id.rsdk_fw_rn_name_et);
        TextView result = dialog.findViewById(R.id.rsdk_fw_rn_result_tv);
        name.setText("张三");
        ((EditText) dialog.findViewById(R.id.rsdk_fw_rn_id_et)).setText("110101199001011234");
        dialog.findViewById(R.id.rsdk_fw_rn_submit_btn).performClick();
        TestSupport.waitFor(() -> "实名认证成功".equals(result.getText().toString()));
        // The server receives u_info encrypted with the app key. Decrypting it gives JSON with the
        // name, the id number and the signed-in user's id.
        JSONObject info = new JSONObject(CipherHelper.decrypt(server.received("user/real_name").get(0).get("u_info"), Constants.APPKEY));
        assertEquals("张三", info.getString("real_name"));
        assertEquals("110101199001011234", info.getString("id_number"));
        assertEquals(SessionHolder.uid, info.getString("uname"));
        // An empty name gets a prompt in the result text.
        name.setText("");
        dialog.findViewById(R.id.rsdk_fw_rn_submit_btn).performClick();
        TestSupport.waitFor(() -> "请输入真实姓名".equals(result.getText().toString()));
    }
}
