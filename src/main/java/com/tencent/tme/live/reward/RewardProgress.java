/*
 * Draws the progress foreground drawable at a fixed 235 by 6 dp and shows a fraction of it by
 * resizing the view itself. setProgress sets the view's width to that fraction of 235 dp. For
 * example, 0.5 gives 117.5 dp, so only the left half of the drawable falls inside the view's
 * bounds.
 */
package com.tencent.tme.live.reward;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.util2.DensityUtils;

/**
 * 宝箱进度条
 */
public class RewardProgress extends View {

    public Drawable drawable;
    public int width = 235;
    public int height = 6;
    public Context context;

    public RewardProgress(Context context) {
        super(context);
        initDrawable(context);
    }

    public RewardProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    public final void initDrawable(Context context) {
        this.context = context;
        drawable = ImageLoaderUtil.loadDrawable(context, R.string.reward_fg_reward_progress);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // The bounds always cover the full size; the visible part depends only on the view's
            // own width.
            drawable.setBounds(0, 0, DensityUtils.dpToPx(context, width), DensityUtils.dpToPx(context, height));
            drawable.draw(canvas);
        }
    }

    public void setProgress(float progress) {
        // The cast requires the view to sit in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = DensityUtils.dpToPx(context, (float) width * progress);
        layoutParams.height = DensityUtils.dpToPx(context, height);
        requestLayout();
    }
}
