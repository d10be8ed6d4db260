/*
 * Binds ranked hot-emoji items to image cells in the hot-emoji list. When an item has no image
 * address, the cell shows a default local image. Otherwise the cell starts an asynchronous image
 * load whose listener is tied to the owning HotEmojView. In both cases the cell gets a click
 * listener that sends the emoji.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.adapter.CommonAdapter;
import com.tencent.tme.live.adapter.ViewHolder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chatui.HotEmojImageListener;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.report.EventReporter;

import java.lang.ref.WeakReference;
import java.util.List;

public class HotEmojAdapter extends CommonAdapter {
    //热门表情列表view引用
    public final HotEmojView emojView;
    /**
     * The view is kept so click listeners can hide the panel after a tap.
     */
    public HotEmojAdapter(HotEmojView view,Context context, List<RankedItem> list, int layoutId) {
        super(context, list, layoutId);
        emojView = view;
    }

    @Override
    public void convert(ViewHolder holder, Object item) {
        // The item's label is used as the image URL, and its index as the emoji id for loading,
        // reporting and sending.
        RankedItem emoji = (RankedItem) item;
        TMEImageView imageView = (TMEImageView) holder.getView(R.id.hotemoj_context);
        if(emoji != null && imageView != null){
            String url = emoji.label;
            int defaultResId = R.string.emoj_load_failed_def;
            int index = emoji.index;
            // The fallback URI is read from a string resource. It is reported as a load result and
            // applied only when the view has a context and the resource is non-empty.
            if (TextUtils.isEmpty(url)) {
                // 没有图片地址时显示默认图片
                Context viewContext = imageView.getContext();
                if (viewContext != null) {
                    String defaultUri = viewContext.getString(defaultResId);
                    if (!TextUtils.isEmpty(defaultUri)) {
                        EventReporter.reportEmojiLoadResult(AppConfig.isLandscape, index);
                        imageView.setLocalUri(defaultUri);
                    }
                }
            } else {
                // The listener receives the view only through a weak reference, together with the
                // fallback resource and the index used when handling load results.
                WeakReference<TMEImageView> reference = new WeakReference<>(imageView);
                ImageLoaderUtil.loadImageWithOptions(url, imageView, false, 0, 0, false,
                        new HotEmojImageListener(emojView, reference, defaultResId, index));
            }
            // Set on every bound cell, whichever image path ran.
            imageView.setOnClickListener(new HotEmojClickListener(this, emoji));
        }
    }
}
