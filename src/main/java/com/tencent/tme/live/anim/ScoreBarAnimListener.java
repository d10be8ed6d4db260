package com.tencent.tme.live.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.tencent.tme.live.poptv.ui.ScoreBar;

/**
 * Shows the score bar while the animation runs and clears bar.animatorSet when the animation ends
 * or is cancelled.
 */
public class ScoreBarAnimListener extends AnimatorListenerAdapter {
    public final ScoreBar bar;

    public ScoreBarAnimListener(ScoreBar bar) {
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // 0 is View.VISIBLE.
        this.bar.setVisibility(0);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 8 is View.GONE.
        this.bar.setVisibility(8);
        this.bar.animatorSet = null;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        this.bar.animatorSet = null;
    }
}
