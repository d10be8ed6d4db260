/*
 * A drag picks its edge once, after it moves past the touch slop: 1 for pulling down at the start
 * and 2 for pulling up at the end. Releasing further than 48 dp (144 px at density 3) sets
 * refreshing and calls the listener, which stops tracking until onRefreshComplete. showIndicator
 * is only stored, and a cancel resets the edge.
 */
package com.tencent.tme.ui.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh library the app bundles (not served by a registry): a frame
 * around a scrolling view. Dragging the view down at its start or up at its end by more than a
 * threshold calls the listener for that end; onRefreshComplete ends the refresh. The labels and
 * indicator of the library's loading layout are accepted and not drawn.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** Listener for both ends. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public static class LoadingLayoutProxy {
        public CharSequence releaseLabel, pullLabel, refreshingLabel, lastUpdatedLabel;
        public Drawable loadingDrawable;

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }

        public void setLoadingDrawable(Drawable drawable) {
            loadingDrawable = drawable;
        }
    }

    protected final T refreshableView;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean showIndicator = true;
    private float downY;
    private int edge;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean atStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    private boolean atEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return mode != Mode.DISABLED;
    }

    /** Follows a drag; true while it pulls an end of the view. The release past 48 dp refreshes that end. */
    private boolean track(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                edge = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (edge == 0 && dy > slop && atStart() && mode != Mode.PULL_FROM_END) {
                    edge = 1;
                } else if (edge == 0 && -dy > slop && atEnd() && mode != Mode.PULL_FROM_START) {
                    edge = 2;
                }
                break;
            case MotionEvent.ACTION_UP:
                int pulled = edge;
                edge = 0;
                if (pulled != 0 && Math.abs(dy) > getResources().getDisplayMetrics().density * 48 && listener != null) {
                    refreshing = true;
                    if (pulled == 1) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
                return pulled != 0;
            default:
                edge = 0;
        }
        return edge != 0;
    }
}
