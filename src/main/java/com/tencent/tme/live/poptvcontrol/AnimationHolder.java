package com.tencent.tme.live.poptvcontrol;

import android.animation.AnimatorSet;

/**
 * The pop-up TV's running animation, cancelled when the panel goes.
 */
public class AnimationHolder {
    public AnimatorSet animatorSet;
}
