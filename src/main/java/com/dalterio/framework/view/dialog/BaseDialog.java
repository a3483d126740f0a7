/*
 * Wraps Dialog with optional enter and exit animations on the window's content view, a switch for
 * dimming behind it, and a helper that adds padded text views to a layout. The builder setters
 * return the dialog for chaining and take effect on the next show or dismiss. Dismissal with an
 * exit animation waits until the animation ends. A flag stops repeated dismiss calls during the
 * animation from starting it again.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;

/**
 * A dialog without title that plays showAnim on its content when shown and dismissAnim before it
 * really dismisses.
 */
public class BaseDialog extends Dialog {

    private BaseAnimator showAnim;
    private BaseAnimator dismissAnim;
    private boolean dimEnabled = true;
    private boolean dismissing;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog showAnim(BaseAnimator showAnim) {
        this.showAnim = showAnim;
        return this;
    }

    public BaseDialog dismissAnim(BaseAnimator dismissAnim) {
        this.dismissAnim = dismissAnim;
        return this;
    }

    public BaseDialog dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, so a change made through dimEnabled takes effect the next time
        // the dialog is shown.
        if (dimEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // A dialog shown again starts from the state its dismiss animation left.
        View content = findViewById(android.R.id.content);
        content.setAlpha(1);
        content.setScaleX(1);
        content.setScaleY(1);
        if (showAnim != null) {
            showAnim.start(content, null);
        }
    }

    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        // With no exit animation, or when the dialog is not showing, there is nothing to animate,
        // so it dismisses at once.
        if (dismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        dismissing = true;
        dismissAnim.start(findViewById(android.R.id.content), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissing = false;
                // Calls Dialog's dismiss directly, because calling this.dismiss would start the
                // exit animation again.
                BaseDialog.super.dismiss();
            }
        });
    }

    /**
     * Adds a text or button with the resource id of that name; rows of a horizontal parent share its width.
     */
    protected <T extends TextView> T add(LinearLayout parent, T view, String idName, String text, View.OnClickListener listener) {
        view.setId(ResourceUtil.getViewId(idName, getContext()));
        view.setText(text);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        int pad = DensityUtil.dpToPx(getContext(), 8);
        view.setPadding(pad, pad, pad, pad);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; in a horizontal parent, width 0 with weight 1
        // splits the row equally.
        parent.addView(view, parent.getOrientation() == LinearLayout.HORIZONTAL
                ? new LinearLayout.LayoutParams(0, -2, 1) : new LinearLayout.LayoutParams(-1, -2));
        return view;
    }
}
