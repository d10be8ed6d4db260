/*
 * Wraps an optional AnimatorListenerBase and ties a PacketAnimator's state to the animation's
 * lifecycle. On cancel and on end it clears the animator's animatorSet, forwards the event to the
 * delegate, then calls PacketAnimator.resolveFlag with false. Start and repeat are only forwarded.
 */
package com.tencent.tme.live.packet;

import android.animation.Animator;

import com.tencent.tmes.live.redpacket.PacketAnimator;

/**
 * Routes animator events to a PacketAnimator and an optional delegate.
 */
public class RedPacketAnimatorListener implements Animator.AnimatorListener {
    /**
     * May be null; every callback checks it before forwarding.
     */
    public final AnimatorListenerBase delegate;
    public final PacketAnimator redPacket;

    public RedPacketAnimatorListener(PacketAnimator packetAnimator, AnimatorListenerBase listener) {
        this.redPacket = packetAnimator;
        this.delegate = listener;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animation) {
        // Cancel and end drop the finished set, let the delegate shrink the entry icon back and
        // turn pass-through off.
        this.redPacket.animatorSet = null;
        AnimatorListenerBase listener = this.delegate;
        if (listener != null) {
            listener.onAnimationCancel(animation);
        }
        PacketAnimator.resolveFlag(this.redPacket, false);
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        // The set is cleared before the delegate runs, so the delegate already sees no running
        // set. resolveFlag runs after the delegate, matching the cancel path.
        this.redPacket.animatorSet = null;
        AnimatorListenerBase listener = this.delegate;
        if (listener != null) {
            listener.onAnimationEnd(animation);
        }
        PacketAnimator.resolveFlag(this.redPacket, false);
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animation) {
        // Start and repeat leave animatorSet and the flag untouched.
        AnimatorListenerBase listener = this.delegate;
        if (listener != null) {
            listener.onAnimationRepeat(animation);
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
        AnimatorListenerBase listener = this.delegate;
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }
}
