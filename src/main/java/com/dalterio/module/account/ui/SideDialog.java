/*
 * Connects the account-centre pages to their activity and to AccountDialog. Pages use the activity
 * as their context and go back to the More menu through returnToMenu. Menu actions arrive at
 * openPage, which either switches the AccountDialog page or opens a web address in an outside app.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalterio.framework.sign.RequestSigner;
import com.dalterio.module.account.model.MenuItem;
import com.dalterio.module.account.view.SettingPage;

/**
 * What the pages of the account centre talk to: their activity, the centre and the menu actions.
 */
public class SideDialog implements SideMenuCallback {

    public AccountDialog accountDialog;
    private Activity activity;

    public SideDialog(Activity activity, AccountDialog accountDialog) {
        this.activity = activity;
        this.accountDialog = accountDialog;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Back to the More menu, built anew, so no icon stays selected.
     */
    public void returnToMenu(boolean refresh) {
        // The action name is passed as both arguments, and no menu item is given.
        accountDialog.switchPage("more", "more", null);
    }

    @Override
    public void openPage(String action, MenuItem item) {
        // Only these four action names do anything; any other action is ignored.
        switch (action) {
            case "setting":
                // The static flag is set before the switch, so it is already true when the page
                // switch runs.
                SettingPage.switchVisible = true;
                accountDialog.switchPage(action, action, item);
                break;
            case "switch_warning":
            case "id":
                accountDialog.switchPage(action, action, item);
                break;
            case "web":
                try {
                    // The item's url goes through RequestSigner.buildAccountUrl before the view
                    // intent is sent. If no app can open it, the trace is printed and nothing else
                    // happens.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RequestSigner.buildAccountUrl(activity, item.url))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
