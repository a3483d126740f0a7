/*
 * Hosts account pages inside a plain dialog, building a new page on every switch and swapping it
 * into a single FrameLayout. Two static fields, the open dialog and its current page, let relayout
 * reach the dialog from outside. The constructor registers the dialog, and dismiss clears both
 * fields only when it is still the registered one.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.FrameLayout;

import com.dalterio.module.account.model.MenuItem;
import com.dalterio.module.account.view.MorePage;
import com.dalterio.module.account.view.RealNamePage;
import com.dalterio.module.account.view.SettingPage;
import com.dalterio.module.account.view.UserPage;
import com.dalterio.module.account.view.WarningPage;
import com.dalterio.module.account.view.base.BasePage;

/**
 * The account centre: shows one page at a time, starting on the More menu.
 */
public class AccountDialog extends Dialog {

    public static BasePage currentPage;
    private static AccountDialog openDialog;

    private SideDialog sideDialog;
    private FrameLayout frameLayout;
    /** Whether the More menu is the open page. */
    private boolean menuShowing;

    public AccountDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sideDialog = new SideDialog(activity, this);
        frameLayout = new FrameLayout(activity);
        setContentView(frameLayout);
        openDialog = this;
        switchPage("more", "more", null);
    }

    /**
     * Unknown names, including "more", fall through to MorePage; every call builds a fresh page
     * and drops the previous page's view.
     */
    public void switchPage(String name, String title, MenuItem item) {
        BasePage page;
        switch (name) {
            case "setting":
                page = new SettingPage(sideDialog);
                break;
            case "switch_warning":
                page = new WarningPage(sideDialog);
                break;
            case "id":
                page = new RealNamePage(sideDialog);
                break;
            case "user":
                page = new UserPage(sideDialog);
                break;
            default:
                page = new MorePage(sideDialog);
                break;
        }
        // menuShowing is the flag relayout checks before it touches currentPage.
        setShowing(page instanceof MorePage);
        setTitle(title);
        currentPage = page;
        frameLayout.removeAllViews();
        frameLayout.addView(page.getView());
    }

    public void setShowing(boolean showing) {
        menuShowing = showing;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A newer dialog may have replaced this one, so only the registered dialog clears the
        // shared state.
        if (openDialog == this) {
            openDialog = null;
            currentPage = null;
        }
    }

    /**
     * Lays the More menu out again for the new orientation, when it is the open page.
     */
    public static void relayout() {
        // All three checks must hold: a dialog exists, its open page is the More menu, and it is
        // on screen.
        if (openDialog != null && openDialog.menuShowing && openDialog.isShowing()) {
            currentPage.getView();
        }
    }
}
