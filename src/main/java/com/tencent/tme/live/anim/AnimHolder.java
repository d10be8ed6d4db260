/*
 * Holds one Runnable in a public, mutable field named pendingTask.
 */
package com.tencent.tme.live.anim;

public class AnimHolder {
    public Runnable pendingTask;
}
