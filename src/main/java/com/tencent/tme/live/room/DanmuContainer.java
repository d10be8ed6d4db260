/*
 * Builds three full-size FrameLayout layers inside a parent ViewGroup for a room scene: a bottom
 * layer, a danmu layer holding a DanmuView, and a top layer. Because they are added in that order,
 * later layers draw above earlier ones, so the top layer covers the danmu and the danmu covers the
 * bottom layer. Subclasses supply the attach and detach behaviour.
 */
package com.tencent.tme.live.room;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.danmu.DanmuView;
import com.tencent.tme.live.ui.PageModule;

public abstract class DanmuContainer {
    public final String key;

    public final PageModule wrapper;
    public final ViewGroup parent;
    public final Context context;
    public FrameLayout bottomLayer;
    public FrameLayout danmuLayer;
    public final FrameLayout topLayer;
    public DanmuView danmuView;
    public ContainerListener listener;

    public interface ContainerListener {
    }

    public DanmuContainer(PageModule wrapper, ViewGroup parent, int scene) {
        this.wrapper = wrapper;
        this.parent = parent;
        // The scene number becomes the key as text; for example, scene 3 gives "3".
        this.key = String.valueOf(scene);
        this.context = parent.getContext();
        initBottomLayer();
        initDanmu();
        topLayer = new FrameLayout(context);
        parent.addView(topLayer, -1, -1);
    }

    public FrameLayout getTopLayer() {
        return topLayer;
    }

    public void setListener(ContainerListener listener) {
        this.listener = listener;
    }
    public DanmuView getDanmuView() {
        return danmuView;
    }

    public abstract void onAttached();

    public abstract void onDetached();

    public final void initDanmu() {
        danmuLayer = new FrameLayout(parent.getContext());
        // -1 is MATCH_PARENT, so this layer fills the parent in both directions, as the other two
        // layers do.
        parent.addView(danmuLayer, -1, -1);

        danmuView = new DanmuView(context);
        FrameLayout.LayoutParams danmuParams = new FrameLayout.LayoutParams(-1, -1);
        int btmMargin = (int) context.getResources().getDimension(R.dimen.tme_video_bottom_height);
        // The bottom margin keeps the danmu above the lowest tme_video_bottom_height of the layer.
        danmuParams.bottomMargin = btmMargin;
        danmuLayer.addView(danmuView, danmuParams);
    }

    public final void initBottomLayer() {
        bottomLayer = new FrameLayout(parent.getContext());
        parent.addView(bottomLayer, -1, -1);

    }
}
