/*
 * Draws attention over 1000 ms by shrinking the view to 0.9, then holding it at 1.1 while it rocks
 * between -3 and 3 degrees, then settling back. Each array has ten evenly spaced keyframes.
 */
package com.dalterio.framework.view.dialog.Attention;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.BaseAnimator;

public class Tada extends BaseAnimator {

    public Tada() {
        duration = 1000;
    }

    @Override
    protected Animator[] animators(View view) {
        float[] scale = {1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1};
        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", scale),
                ObjectAnimator.ofFloat(view, "scaleY", scale),
                ObjectAnimator.ofFloat(view, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0)};
    }
}
