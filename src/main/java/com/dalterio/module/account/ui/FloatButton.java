/*
 * Keeps at most one floating image button in an activity's content view, placed at the start edge
 * and vertically centred.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;

/**
 * The small button over the game that opens the account centre.
 */
public class FloatButton {

    private static ImageView button;

    public static void show(final Activity activity) {
        // Showing again on the same activity does nothing; for another activity, the old button is
        // removed first.
        if (button != null && button.getContext() == activity) {
            return;
        }
        hide();
        button = new ImageView(activity);
        button.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_float_icon", activity));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds and shows a new AccountDialog.
                new AccountDialog(activity).show();
            }
        });
        // The button is a square 48 dp on each side, converted to pixels, for example 96 px at
        // density 2.
        int size = DensityUtil.dpToPx(activity, 48);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(button, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public static void hide() {
        if (button != null) {
            ViewGroup parent = (ViewGroup) button.getParent();
            if (parent != null) {
                parent.removeView(button);
            }
            // Clearing the field lets the next show build a new button.
            button = null;
        }
    }
}
