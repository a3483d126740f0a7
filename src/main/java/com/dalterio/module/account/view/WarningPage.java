/*
 * Warns before an account switch and offers two ways out. Bind closes this flow, switches the
 * account dialog to the user page and asks that page to start phone binding. Switch dismisses the
 * dialog and switches the session account.
 */
package com.dalterio.module.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.ui.AccountDialog;
import com.dalterio.module.account.ui.ActionRouter;
import com.dalterio.module.account.ui.SideDialog;
import com.dalterio.module.account.view.base.BasePage;
import com.dalterio.module.session.Session;

public class WarningPage extends BasePage {

    private ImageView warningIcon;
    private TextView tipsView;
    private Button bindButton;
    private Button switchButton;

    public WarningPage(SideDialog dialog) {
        super(dialog);
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_fw_switch_warning", context), null);
        warningIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_warning_iv", context));
        tipsView = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips_tv", context));
        bindButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_bind_btn", context));
        switchButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_switch_btn", context));
        return contentView;
    }

    @Override
    protected void populate() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switchPage must run before currentPage is read below. The cast also needs that
                // page to implement ActionRouter, or it throws ClassCastException.
                dialog.accountDialog.setShowing(false);
                dialog.accountDialog.switchPage("user", "user", null);
                ((ActionRouter) AccountDialog.currentPage).handleAction("visitor_bind_phone");
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the session switch, matching the non-guest path
                // on the settings page.
                dialog.accountDialog.dismiss();
                Session.getInstance().switchAccount();
            }
        });
    }

}
