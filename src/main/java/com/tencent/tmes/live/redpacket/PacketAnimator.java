/*
 * Holds animation parameters: scales, a progress value that starts at -1, offsets, a Context and
 * an AnimatorSet. It has no animation logic; resolveFlag returns its flag argument unchanged.
 */
package com.tencent.tmes.live.redpacket;

import android.animation.AnimatorSet;
import android.content.Context;

//负责处理动画逻辑的类
public class PacketAnimator {
    public float startScale = 0;
    public float endScale = 0;
    public float progress = -1;
    public Context context;
    public AnimatorSet animatorSet = null;
    public float offsetX;
    public float offsetY;
    public float restTranslationY;

    public static boolean resolveFlag(PacketAnimator animator, boolean flag) {
        return flag;
    }

}
