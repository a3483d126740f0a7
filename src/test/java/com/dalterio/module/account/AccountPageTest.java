/*
 * Robolectric tests drive the account dialog of a signed-in MainActivity against StubServer. setUp
 * must start the server before the app, because TestSupport.startServer points the JVM's HTTPS
 * proxy at it and clears stored tokens. setUp then opens the dialog through the app's own view.
 * The helpers read, fill and click views of that dialog by id, and poll the main looper until the
 * expected text appears. The tests cover phone binding for a guest, the refusal of an empty code,
 * password setting and changing, and real-name data shown on the user page.
 */
package com.dalterio.module.account;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.sanguo.xxsgz.MainActivity;
import com.cyrero.sanguo.xxsgz.R;
import com.dalterio.framework.config.AppInfo;
import com.dalterio.module.account.data.LoginState;
import com.dalterio.module.account.ui.AccountDialog;
import com.dalterio.module.account.view.UserPage;
import com.dalterio.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The account page as a signed-in player uses it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    private StubServer server;
    private MainActivity activity;
    private AccountDialog dialog;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        activity = TestSupport.startSignedIn();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The dialog is opened by clicking the last child of the content root. The cast below
        // holds only if that click shows an AccountDialog as the latest dialog.
        content.getChildAt(content.getChildCount() - 1).performClick();
        dialog = (AccountDialog) ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        dialog.dismiss();
    }

    /**
     * Throws if the id is missing from the dialog or is not a TextView, so a wrong id fails loudly
     * rather than reading as empty.
     */
    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Waits for exact equality. TestSupport.waitFor throws an AssertionError after 15 seconds of
     * polling.
     */
    private void waitText(int id, String text) {
        TestSupport.waitFor(() -> text.equals(text(id)));
    }

    /**
     * Waits until all three labels have any text, so later assertions never read a label that has
     * not been filled yet.
     */
    private void waitLoaded() {
        TestSupport.waitFor(() -> !text(R.id.rsdk_fw_user_mobile_tv).isEmpty() && !text(R.id.rsdk_fw_user_qq_tv).isEmpty()
                && !text(R.id.rsdk_fw_user_pwd_tv).isEmpty());
    }

    /** A guest's warning page: "bind phone" opens the account page on its bind-phone form. */
    private void openBindForm() {
        // Precondition: StubServer creates every new account with guest set, so the freshly
        // signed-in player starts as a guest.
        assertTrue(AppInfo.isGuest(activity));
        dialog.switchPage("switch_warning", "switch_warning", null);
        click(R.id.rsdk_fw_ba_a_bind_btn);
        assertTrue(AccountDialog.currentPage instanceof UserPage);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rsdk_fw_user_bind_ll).getVisibility());
        // The bind form is visible before its labels are filled, so the helper also waits for
        // loading.
        waitLoaded();
    }

    @Test
    public void guestBindsPhoneFromWarningPage() {
        openBindForm();
        // A new account has an empty phone, and StubServer's account/info leaves out empty fields.
        assertEquals("手机：未绑定", text(R.id.rsdk_fw_user_mobile_tv));
        type(R.id.rsdk_fw_user_phone_et, "13800000000");
        type(R.id.rsdk_fw_user_code_et, "1234");
        click(R.id.rsdk_fw_user_bind_btn);
        // StubServer stores the phone and clears guest only when both code and phone are
        // non-empty.
        waitText(R.id.rsdk_fw_user_mobile_tv, "手机：13800000000");
        assertFalse(AppInfo.isGuest(activity));
        // Both the app-side check and the static login flag must flip after binding.
        assertFalse(LoginState.guestAccount);
    }

    @Test
    public void emptyCodeShowsRefusal() {
        openBindForm();
        type(R.id.rsdk_fw_user_phone_et, "13800000000");
        // No code is typed, so StubServer answers 1006. That check runs before the phone check.
        click(R.id.rsdk_fw_user_bind_btn);
        waitText(R.id.rsdk_fw_user_status_tv, "验证码不能为空");
        // The refusal must appear both in the status label and as a toast.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(AppInfo.isGuest(activity));
    }

    @Test
    public void passwordIsSetCheckedAndChanged() {
        dialog.switchPage("user", "user", null);
        waitLoaded();
        assertEquals("密码：未设置", text(R.id.rsdk_fw_user_pwd_tv));
        // With no stored password, StubServer accepts an empty old value, so the first change
        // needs no verification.
        type(R.id.rsdk_fw_user_new_pwd_et, "abc123");
        click(R.id.rsdk_fw_user_pwd_btn);
        // The label shows one asterisk per character: "abc123" gives six.
        waitText(R.id.rsdk_fw_user_pwd_tv, "密码：******");
        type(R.id.rsdk_fw_user_old_pwd_et, "wrong");
        type(R.id.rsdk_fw_user_new_pwd_et, "def4567");
        click(R.id.rsdk_fw_user_pwd_btn);
        // verify_password compares the typed old value with the stored one and answers 1008 on
        // mismatch.
        waitText(R.id.rsdk_fw_user_status_tv, "密码错误");
        type(R.id.rsdk_fw_user_old_pwd_et, "abc123");
        click(R.id.rsdk_fw_user_pwd_btn);
        // "def4567" has seven characters, hence seven asterisks.
        waitText(R.id.rsdk_fw_user_pwd_tv, "密码：*******");
        assertEquals("密码修改成功", text(R.id.rsdk_fw_user_status_tv));
        // Index 1 is the second recorded change_password request. Its "new" parameter must carry
        // the typed text unchanged.
        assertEquals("def4567", server.received("account/change_password").get(1).get("new"));
    }

    @Test
    public void accountInfoShowsWhatServerHolds() {
        dialog.switchPage("id", "id", null);
        type(R.id.rsdk_fw_rn_name_et, "张三");
        // An 18-character number passes StubServer's check, which requires a length of 15 or 18.
        type(R.id.rsdk_fw_rn_id_et, "110101199001011234");
        click(R.id.rsdk_fw_rn_submit_btn);
        waitText(R.id.rsdk_fw_rn_result_tv, "实名认证成功");
        dialog.switchPage("user", "user", null);
        waitLoaded();
        // The id number comes back through account/info after real-name success.
        assertEquals("身份证：110101199001011234", text(R.id.rsdk_fw_user_id_tv));
        assertEquals("手机：未绑定", text(R.id.rsdk_fw_user_mobile_tv));
        assertEquals("微信：未绑定", text(R.id.rsdk_fw_user_wechat_tv));
        assertEquals("QQ：未绑定", text(R.id.rsdk_fw_user_qq_tv));
    }
}
