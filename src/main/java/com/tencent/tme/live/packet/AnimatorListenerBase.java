package com.tencent.tme.live.packet;

import android.animation.Animator;

/**
 * A listener with empty callbacks, so subclasses override only what they
 * need.
 */
public class AnimatorListenerBase implements Animator.AnimatorListener {
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
