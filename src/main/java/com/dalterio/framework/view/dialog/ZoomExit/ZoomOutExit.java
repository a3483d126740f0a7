/*
 * Shrinks the view to nothing and fades it out over 300 ms; BaseDialog.onStart restores scale and
 * alpha, so a dialog that uses this can be shown again.
 */
package com.dalterio.framework.view.dialog.ZoomExit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.BaseAnimator;

public class ZoomOutExit extends BaseAnimator {

    public ZoomOutExit() {
        duration = 300;
    }

    @Override
    protected Animator[] animators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0)};
    }
}
