/*
 * Base for image buttons that show one of two images, a default one and an active one, chosen by
 * the active flag. URIs come from XML attributes or from setters. They pass through
 * PathUtil.getImageUrl unless set through setUrl, and applyUris both stores and loads them. While
 * touchable is true, touches go first to the subclass's handleTouch; a false result falls back to
 * normal ImageView handling, such as click and long-click detection.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.PathUtil;

public abstract class TMEBaseImageView extends ImageView {

    public String defaultUri;
    public String activeUri;
    /**
     * Mirrors active: 1 when active, 0 otherwise. TMETabView reads it to ignore taps on a selected
     * tab.
     */
    public int state = 0;
    public boolean touchable = true;
    public boolean active = false;

    public void loadImage(String uri) {
        if (uri != null && uri.contains("file://")) {
            ImageLoaderUtil.loadImageWithOptions(uri, this, false, 0, 0, true, null);
        } else {
            ImageLoaderUtil.loadImage(uri, this);
        }
    }

    /**
     * This constructor skips parseAttributes, so no image loads until a setter is called.
     */
    public TMEBaseImageView(Context context) {
        super(context);
    }

    public TMEBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public TMEBaseImageView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    /**
     * The resource ids must point to string resources that hold URIs, not drawables.
     */
    public void setResUris(int defRes, int actRes, boolean active) {
        setUris(getResources().getString(defRes), getResources().getString(actRes), active);
    }

    /**
     * 初始化属性
     */
    public final void parseAttributes(Context context, AttributeSet attrs) {
        // A missing name attribute yields null, and a missing tme_is_act yields false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TMEBaseImageView);
        String defaultResName = typedArray.getString(R.styleable.TMEBaseImageView_tme_def_res_name);
        String actResName = typedArray.getString(R.styleable.TMEBaseImageView_tme_act_res_name);
        boolean isAct = typedArray.getBoolean(R.styleable.TMEBaseImageView_tme_is_act, false);
        typedArray.recycle();

        setUris(defaultResName, actResName, isAct);
    }

    /**
     * The parameters are reassigned to the resolved URLs before being stored and loaded.
     */
    public void setUris(String defaultUri, String activeUri, boolean active) {
        defaultUri = PathUtil.getImageUrl(defaultUri);
        activeUri = PathUtil.getImageUrl(activeUri);
        applyUris(defaultUri, activeUri, active);
    }

    public abstract boolean handleTouch(View view, MotionEvent ev);

    /**
     * If the URI for the chosen state is null or empty, nothing loads and the previously shown
     * image stays; the fields and state are still updated.
     */
    public void applyUris(String defaultUri, String activeUri, boolean active) {
        this.defaultUri = defaultUri;
        this.activeUri = activeUri;
        this.active = active;

        if (active) {
            state = 1;
            if (!TextUtils.isEmpty(activeUri))
                loadImage(activeUri);
        } else {
            state = 0;
            if (!TextUtils.isEmpty(defaultUri))
                loadImage(defaultUri);
        }
    }

    /**
     * When touchable is false, subclass handling is skipped entirely and the view behaves as a
     * plain ImageView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchable) {
            if (handleTouch(this, ev)) {
                return true;
            } else {
                return super.onTouchEvent(ev);
            }
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setLocalUri(int resId) {
        setLocalUri(getResources().getString(resId));
    }

    /**
     * Resolves the URI through PathUtil and clears the active URI and the active flag.
     */
    public void setLocalUri(String uri) {
        setUris(uri, null, false);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Uses the URI exactly as given, without PathUtil, and also clears the active URI and the
     * flag.
     */
    public void setUrl(String uri) {
        applyUris(uri, null, false);
    }
}
