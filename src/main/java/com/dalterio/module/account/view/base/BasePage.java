package com.dalterio.module.account.view.base;

import android.content.Context;
import android.view.View;

import com.dalterio.module.account.ui.SideDialog;

/**
 * One page of the account centre. The view is created once and populated each time it is shown.
 */
public abstract class BasePage {

    protected Context context;
    protected SideDialog dialog;
    private View view;

    public BasePage(SideDialog dialog) {
        this.dialog = dialog;
        this.context = dialog.getContext();
    }

    protected abstract View createView();

    protected abstract void populate();

    public View getView() {
        if (view == null) {
            view = createView();
        }
        populate();
        return view;
    }
}
