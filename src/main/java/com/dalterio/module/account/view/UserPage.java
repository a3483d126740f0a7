/*
 * Runs the account page. createView builds an AccountPresenter with this page as its callback and
 * keeps the views. populate runs on every showing: it sets the two button handlers and asks the
 * presenter for the account info, the social binding and the password state. The answers come back
 * through the AccountCallback methods, which fill the text views or pass an error to showMessage.
 * The password button reads passwordEmpty, set by the password-state answer, to choose between
 * setting a password directly and first verifying the current one for a token.
 */
package com.dalterio.module.account.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.security.AccountCallback;
import com.dalterio.module.account.data.LoginState;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountPresenter;
import com.dalterio.module.account.ui.ActionRouter;
import com.dalterio.module.account.ui.SideDialog;
import com.dalterio.module.account.view.base.BasePage;
import com.dalterio.module.toast.ToastUtil;

/**
 * Account page: account info, social binding, the guest's phone binding and the password.
 */
public class UserPage extends BasePage implements ActionRouter, AccountCallback {

    /**
     * Created in createView, so it exists once the view has been built and then lasts as long as
     * the page does.
     */
    private AccountPresenter presenter;
    private TextView statusView;
    private TextView mobileView;
    private TextView emailView;
    private TextView idView;
    private TextView wechatView;
    private TextView qqView;
    private TextView passwordView;
    private View bindLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private View bindButton;
    private View passwordButton;

    /**
     * From the password state: with no password yet the new one is set without checking the
     * current one.
     */
    private boolean passwordEmpty;

    public UserPage(SideDialog dialog) {
        super(dialog);
    }

    @Override
    protected View createView() {
        // The page's context is cast to Activity, so the page must be built from an activity
        // context; SideDialog supplies its activity.
        presenter = new AccountPresenter((Activity) context, this);
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_fw_user_layout", context), null);
        statusView = (TextView) find(contentView, "rsdk_fw_user_status_tv");
        mobileView = (TextView) find(contentView, "rsdk_fw_user_mobile_tv");
        emailView = (TextView) find(contentView, "rsdk_fw_user_email_tv");
        idView = (TextView) find(contentView, "rsdk_fw_user_id_tv");
        wechatView = (TextView) find(contentView, "rsdk_fw_user_wechat_tv");
        qqView = (TextView) find(contentView, "rsdk_fw_user_qq_tv");
        passwordView = (TextView) find(contentView, "rsdk_fw_user_pwd_tv");
        bindLayout = find(contentView, "rsdk_fw_user_bind_ll");
        phoneEdit = (EditText) find(contentView, "rsdk_fw_user_phone_et");
        codeEdit = (EditText) find(contentView, "rsdk_fw_user_code_et");
        oldPwdEdit = (EditText) find(contentView, "rsdk_fw_user_old_pwd_et");
        newPwdEdit = (EditText) find(contentView, "rsdk_fw_user_new_pwd_et");
        bindButton = find(contentView, "rsdk_fw_user_bind_btn");
        passwordButton = find(contentView, "rsdk_fw_user_pwd_btn");
        return contentView;
    }

    @Override
    protected void populate() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email argument is empty, so binding goes by phone and code alone.
                presenter.submitVerifyCode(phoneEdit.getText().toString(), "", codeEdit.getText().toString());
            }
        });
        // Until the password state has loaded, passwordEmpty is false, so an early click takes the
        // verify-first path.
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new password is read again in onPasswordVerified once the check answers.
                if (passwordEmpty) {
                    presenter.submitPassword("", newPwdEdit.getText().toString());
                } else {
                    presenter.requestPasswordToken(oldPwdEdit.getText().toString());
                }
            }
        });
        // These three requests run on every showing, so the fields are refreshed each time the
        // page comes back.
        presenter.loadAccountInfo();
        presenter.loadSocialBinding();
        presenter.loadPasswordState();
    }

    @Override
    public void handleAction(String action) {
        // Only the guest phone-binding action is handled; any other action leaves the page
        // unchanged.
        if ("visitor_bind_phone".equals(action)) {
            bindLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAccountInfoLoaded(AccountInfo info) {
        // Each field goes through format, so an empty value reads as unbound.
        mobileView.setText(format("rsdk_fw_user_mobile", info.mobile));
        emailView.setText(format("rsdk_fw_user_email", info.email));
        idView.setText(format("rsdk_fw_user_id", info.idNumber));
    }

    @Override
    public void onAccountInfoFailed(String message) {
        showMessage(message);
    }

    @Override
    public void onBindInfoLoaded(AccountInfo info) {
        wechatView.setText(format("rsdk_fw_user_wechat", info.wechatUser));
        qqView.setText(format("rsdk_fw_user_qq", info.qqUser));
    }

    @Override
    public void onBindInfoFailed(String message) {
        showMessage(message);
    }

    @Override
    public void onVerifySuccess() {
        // Both the saved guest flag and the in-memory guest flag are cleared. The account info is
        // then loaded again to refresh the shown fields.
        AppInfo.setGuest(context, false);
        LoginState.guestAccount = false;
        bindLayout.setVisibility(View.GONE);
        showMessage(string("rsdk_fw_user_bound"));
        presenter.loadAccountInfo();
    }

    @Override
    public void onVerifyFailed(String message) {
        showMessage(message);
    }

    @Override
    public void onPasswordChanged() {
        // Both password boxes are emptied, and the state is reloaded. The reload also updates
        // passwordEmpty and whether the old-password box is visible.
        oldPwdEdit.setText("");
        newPwdEdit.setText("");
        showMessage(string("rsdk_fw_user_pwd_changed"));
        presenter.loadPasswordState();
    }

    @Override
    public void onPasswordChangeFailed(String message) {
        showMessage(message);
    }

    @Override
    public void onPasswordStateLoaded(boolean isEmpty, String value) {
        // Kept for the password button's next click. With no password, the no-password text is
        // shown and the old-password box is hidden.
        passwordEmpty = isEmpty;
        passwordView.setText(context.getString(ResourceUtil.getStringId("rsdk_fw_user_pwd", context),
                isEmpty ? string("rsdk_fw_user_no_pwd") : value));
        oldPwdEdit.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPasswordStateFailed(String message) {
        showMessage(message);
    }

    @Override
    public void onPasswordVerified(String token, String message) {
        // The new password is read from its box now, after the check has answered, not when the
        // button was clicked.
        presenter.submitPassword(token, newPwdEdit.getText().toString());
    }

    @Override
    public void onPasswordVerifyFailed(String message) {
        showMessage(message);
    }

    private View find(View contentView, String name) {
        return contentView.findViewById(ResourceUtil.getViewId(name, context));
    }

    private String string(String name) {
        return context.getString(ResourceUtil.getStringId(name, context));
    }

    /**
     * A missing value shows as unbound.
     */
    private String format(String name, String value) {
        // Example: for an empty mobile value, the unbound string is passed as the format argument
        // of the mobile string resource.
        return context.getString(ResourceUtil.getStringId(name, context),
                TextUtils.isEmpty(value) ? string("rsdk_fw_user_unbound") : value);
    }

    /**
     * A null message (a parse error, already shown by the presenter) is skipped.
     */
    private void showMessage(String message) {
        // Otherwise the message goes both to the status line and to a toast.
        if (message == null) {
            return;
        }
        statusView.setText(message);
        ToastUtil.show(context, message);
    }
}
