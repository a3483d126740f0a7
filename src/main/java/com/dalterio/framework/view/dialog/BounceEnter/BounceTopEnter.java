/*
 * Drops the view in from 250 dp above its place, overshooting 30 px below and 10 px above before
 * settling. It fades in during the first third and uses the default 500 ms.
 */
package com.dalterio.framework.view.dialog.BounceEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dalterio.framework.view.dialog.BaseAnimator;

public class BounceTopEnter extends BaseAnimator {

    @Override
    protected Animator[] animators(View view) {
        float top = -250 * view.getResources().getDisplayMetrics().density;
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "translationY", top, 30, -10, 0)};
    }
}
