/*
 * Builds an activation-code dialog in code, with a title, a code box, a message line, a submit
 * button and a row of two link buttons. Submitting sends the trimmed code with codeId through
 * ActiveApi. On success the dialog is dismissed and callback.onFinished then runs. On failure the
 * server's message is shown and the dialog stays open. The link buttons open url, or a group link
 * made from a fixed prefix and aQQGroupKey, in an outside app.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.active.ActiveManager;
import com.dalterio.module.common.api.ActiveApi;

/**
 * Asks for the activation code of codeId; a code the server takes dismisses it and finishes
 * sign-in, a refused one shows the server's message.
 */
public class ActiveDialog extends BaseDialog {

    /**
     * The group key is appended to this prefix as it is, with no encoding.
     */
    private static final String QQ_GROUP_URL = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    public ActiveDialog(final Activity activity, final String codeId, final String url, final String aQQGroupKey, final ActiveManager.ActiveCallback callback) {
        super(activity);
        // The dialog is not cancelable, so back or a touch outside does not close it. In this code
        // only a successful submit dismisses it and calls back.
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dpToPx(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        add(root, new TextView(activity), "rsdk_active_title", "请输入激活码", null);
        final EditText code = add(root, new EditText(activity), "rsdk_active_code", "", null);
        final TextView message = add(root, new TextView(activity), "rsdk_active_message", "", null);
        add(root, new Button(activity), "rsdk_active_submit", "激活", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside onFailure below, code means the int error code, which hides the EditText
                // of the same name.
                ActiveApi.submitActiveCode(activity, codeId, code.getText().toString().trim(), new RequestCallback() {
                    @Override
                    public void onSuccess(ResponseData response) {
                        // The dialog is dismissed first, and the callback runs after.
                        dismiss();
                        callback.onFinished();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        message.setText(error);
                    }
                });
            }
        });
        LinearLayout links = new LinearLayout(activity);
        root.addView(links);
        add(links, new Button(activity), "rsdk_active_url", "获取激活码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, url);
            }
        });
        add(links, new Button(activity), "rsdk_active_qq", "加入QQ群", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, QQ_GROUP_URL + aQQGroupKey);
            }
        });
        setContentView(root);
    }

    private static void open(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // If no app can handle the uri, the trace is printed and the dialog stays as it was.
            e.printStackTrace();
        }
    }
}
