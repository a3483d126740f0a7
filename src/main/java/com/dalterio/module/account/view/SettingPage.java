/*
 * Shows the settings page of the side dialog. It has an auto-login switch, a switch-account row,
 * and a back button shown only when switchVisible is true. The switch mirrors AppInfo's auto-login
 * value. A switch-account tap routes guests to a warning page first, while other users leave the
 * dialog and switch at once.
 */
package com.dalterio.module.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.ui.SideDialog;
import com.dalterio.module.account.view.base.BasePage;
import com.dalterio.module.session.Session;

public class SettingPage extends BasePage {

    private TextView titleView;
    private Switch autoSwitch;
    private RelativeLayout backLayout;
    private RelativeLayout switchAccountLayout;

    /**
     * Static, so the value set by any caller applies to every SettingPage the next time populate
     * runs.
     */
    public static boolean switchVisible = false;

    public SettingPage(SideDialog dialog) {
        super(dialog);
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_fw_setting_layout", context), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", context));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", context));
        autoSwitch = (Switch) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_setting_auto_switch", context));
        switchAccountLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_fw_switch_account_rl", context));
        return contentView;
    }

    @Override
    protected void populate() {
        if (switchVisible) {
            backLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.returnToMenu(true);
            }
        });
        // The checked state is set before the listener is attached, so showing the stored value
        // does not write it back.
        autoSwitch.setChecked(AppInfo.isAutoLogin(context));
        titleView.setText(context.getString(ResourceUtil.getStringId("rsdk_fw_setting", context)));
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AppInfo.setAutoLogin(context, true);
                } else {
                    AppInfo.setAutoLogin(context, false);
                }
            }
        });
        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest is sent to the warning page instead of switching straight away. Only
                // non-guests dismiss the dialog and call switchAccount here.
                if (AppInfo.isGuest(context)) {
                    dialog.openPage("switch_warning", null);
                } else {
                    dialog.accountDialog.dismiss();
                    Session.getInstance().switchAccount();
                }
            }
        });
    }
}
