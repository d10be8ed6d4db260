/*
 * Handles a failed image load for an item of the hot emoji view by switching the image view to a
 * local image named by a string resource. The image view is held through a Reference, so the
 * handler stops quietly if the reference is null or cleared, the view has no context, or the
 * resource resolves to an empty string. The emoji view's selectedIndex and lastShownTime fields
 * are shared state that throttles this swap.
 */
package com.tencent.tme.live.chatui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.tme.live.chat.HotEmojView;
import com.tencent.tme.live.imageloader.FailReason;
import com.tencent.tme.live.framework.view.base.TMEBaseImageView;
import com.tencent.tme.live.imageloader2.SimpleImageLoadListener;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.config.AppConfig;

import java.lang.ref.Reference;

public class HotEmojImageListener extends SimpleImageLoadListener {
    public final HotEmojView emojView;
    public final Reference viewRef;
    public final int stringResId;
    public final int index;

    @Override  // com.tencent.tme.live.imageloader2.SimpleImageLoadListener
    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
        if (this.viewRef == null) {
            return;
        }
        TMEBaseImageView emojiImageView = (TMEBaseImageView) this.viewRef.get();
        if (emojiImageView == null) {
            return;
        }
        Context context = emojiImageView.getContext();
        if (context == null) {
            return;
        }
        String imagePath = context.getString(this.stringResId);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Applies the local image and reports only when this item differs from the last one
        // handled or at least 1000 ms have passed, so repeated failures for the same index within
        // a second are ignored.
        if (this.emojView.selectedIndex != this.index || System.currentTimeMillis() - this.emojView.lastShownTime >= 1000) {
            this.emojView.selectedIndex = this.index;
            this.emojView.lastShownTime = System.currentTimeMillis();
            EventReporter.reportEmojiLoadResult(AppConfig.isLandscape, this.index);
            emojiImageView.setLocalUri(imagePath);
        }
    }

    public HotEmojImageListener(HotEmojView emojiView, Reference viewReference, int stringResId, int position) {
        this.emojView = emojiView;
        this.viewRef = viewReference;
        this.stringResId = stringResId;
        this.index = position;
    }
}
