/*
 * Carries the rationale dialog's settings to and from a Bundle and builds the dialog from them.
 * The Bundle constructor and toBundle must use the same keys.
 */
package com.dalterio.module.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The rationale dialog's settings, kept in the fragment's arguments.
 */
class RationaleDialogArgs {

    String title;
    String rationale;
    String positiveButton;
    int theme;
    int requestCode;
    String[] permissions;

    RationaleDialogArgs(String title, String rationale, String positiveButton, int theme, int requestCode, String[] permissions) {
        this.title = title;
        this.rationale = rationale;
        this.positiveButton = positiveButton;
        this.theme = theme;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    RationaleDialogArgs(Bundle bundle) {
        // A missing int key reads as 0, so an absent theme falls back to the default builder.
        this(bundle.getString("title"), bundle.getString("rationale"), bundle.getString("positive"),
                bundle.getInt("theme"), bundle.getInt("requestCode"), bundle.getStringArray("permissions"));
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("rationale", rationale);
        bundle.putString("positive", positiveButton);
        bundle.putInt("theme", theme);
        bundle.putInt("requestCode", requestCode);
        bundle.putStringArray("permissions", permissions);
        return bundle;
    }

    AlertDialog buildDialog(Context context, DialogInterface.OnClickListener listener) {
        // Theme 0 means no theme is passed to the builder.
        AlertDialog.Builder builder = theme != 0 ? new AlertDialog.Builder(context, theme) : new AlertDialog.Builder(context);
        // The dialog cannot be cancelled. Both buttons share one listener, which must tell them
        // apart by its which argument.
        return builder.setCancelable(false)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton("取消", listener)
                .create();
    }
}
