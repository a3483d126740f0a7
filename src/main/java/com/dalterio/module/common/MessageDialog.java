/*
 * Builds in code a dialog with a message, a cancel button and a confirm button, whose texts the
 * caller supplies. Either button dismisses the dialog and then calls the matching method of the
 * given callback. The cancelable flag decides whether back or a touch outside may also close it.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * A message with a cancel and a confirm button; each button dismisses, then calls its callback.
 */
public class MessageDialog extends BaseDialog {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    public MessageDialog(Activity activity, boolean cancelable, String message, String cancelText, String confirmText, final ConfirmCallback callback) {
        super(activity);
        // With cancelable false, back and a touch outside do not close the dialog.
        setCancelable(cancelable);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dpToPx(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        add(root, new TextView(activity), "rsdk_dialog_message", message, null);
        LinearLayout buttons = new LinearLayout(activity);
        root.addView(buttons);
        add(buttons, new Button(activity), "rsdk_dialog_cancel", cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback must not be null; it is called after the dialog has been dismissed.
                dismiss();
                callback.onCancel();
            }
        });
        add(buttons, new Button(activity), "rsdk_dialog_confirm", confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onConfirm();
            }
        });
        setContentView(root);
    }
}
