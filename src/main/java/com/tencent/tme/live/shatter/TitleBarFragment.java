package com.tencent.tme.live.shatter;

import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.statusbar.StatusBarInfo;
import com.tencent.tme.live.ui.PageModule;

/**
 * The live screen's title bar: its content, and an extra area below it; both are padded clear of
 * the status bar and notch.
 */
public class TitleBarFragment extends PageModule {
    public View contentLayout;
    public FrameLayout extraLayout;
    public StatusBarInfo statusBarInfo;

    @Override
    public void attachView(View contentView) {
        contentLayout = contentView.findViewById(R.id.titlebar_content);
        extraLayout = (FrameLayout) contentView.findViewById(R.id.titlebar_extra);
    }

    @Override
    public void init() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.tme_titlebar_layout;
    }
}
