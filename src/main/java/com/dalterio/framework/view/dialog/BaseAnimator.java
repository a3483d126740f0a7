/*
 * Subclasses build the animators for a given view, and start plays them under one shared duration.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * A dialog animation: the animators of one view played together.
 */
public abstract class BaseAnimator {

    /**
     * Subclasses change this in their constructor; setDuration on the set overrides each child
     * animator's own duration.
     */
    protected long duration = 500;

    protected abstract Animator[] animators(View view);

    /**
     * A fresh set per call lets one instance animate several views in turn; the listener is
     * optional.
     */
    public void start(View view, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators(view));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
