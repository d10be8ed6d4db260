/*
 * Plain holder for two mutable Runnable fields; nothing here sets or runs them.
 */
package com.tencent.tme.live.schedule;

public class RunnablePair {
    public Runnable showAction;
    public Runnable hideAction;
}
