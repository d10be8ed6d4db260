package com.tencent.tme.live.config;

/**
 * The danmaku layout's state, with the listener that the view hands in.
 */
public class LayoutState {
    public interface StateListener {
    }

    public StateListener stateListener;
}
