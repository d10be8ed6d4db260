/*
 * Builds the danmaku settings panel: a gradient background, three tabs choosing where danmaku
 * appear, a DanmuSizeBar, a DanmuSeekBar and a version label. Each change is pushed to a DanmuView
 * reached through the SettingCallback, which the code casts to DanmuSettingCallback in order to
 * read outer.danmuView. The child bars store and report their own values, while show-type changes
 * are stored and reported here. Until a callback is set, changes still update the controls and
 * preferences but do not reach the danmu view.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.framework.view.base.LinearGradientView;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.room.RoomController;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.util2.DensityUtils;

public class DanmuSettingView extends FrameLayout implements TMETabView.OnTabCheckChangeListener {
    /**
     * Declares no methods. Every use below casts the instance to DanmuSettingCallback, so any
     * other implementation throws ClassCastException once a setting changes or the panel is
     * tapped.
     */
    public interface SettingCallback {
    }

    public TMETabView tabFullScreen;
    public TMETabView tabUpScreen;
    public TMETabView tabDownScreen;
    public SettingCallback settingCallback;

    /**
     * Starts true and is cleared by the first user-driven applyShowType call. The initial call
     * from initView passes userAction false and leaves it set.
     */
    public boolean firstShow = true;

    /**
     * Show types 0, 1 and 2 each check exactly one tab, and any other value unchecks all three.
     * With userAction false only the tabs change, which lets initView restore the stored choice
     * without writing it back, reporting it or touching the danmu view.
     */
    public final void applyShowType(int showType, boolean userAction) {
        boolean isFullScreen = showType == 0;
        boolean isUpScreen = showType == 1;
        boolean isDownScreen = showType == 2;
        tabFullScreen.setCheck(isFullScreen);
        tabUpScreen.setCheck(isUpScreen);
        tabDownScreen.setCheck(isDownScreen);

        if (userAction) {
            if (settingCallback != null) {
                if (((DanmuSettingCallback) settingCallback).outer.danmuView != null) {
                    ((DanmuSettingCallback) settingCallback).outer.danmuView.setShowType(showType);
                }
            }

            // The value is stored whether or not a danmuView was reached.
            PrefsUtil.putInt2(ConfigKeys.getKey("live_danmu_show_type"), showType);

            // The report uses a different numbering from showType: up-screen (1) reports "0",
            // down-screen (2) reports "1", and full-screen (0) or any other value reports "2".
            String position;
            if (isUpScreen)
                position = "0";
            else if (isDownScreen)
                position = "1";
            else
                position = "2";

            // The report is sent only when firstShow is already false. As a result, the first user
            // selection after construction is stored but not reported, and each later one is
            // reported.
            if (!firstShow) {
                firstShow = false;

                TmeReporter.getInstance().report("TVWordBarrageSetting",
                        new String[]{"1",
                                position
                        });
            }
            firstShow = false;
        }
    }

    public final void initView(Context context) {
        // The gradient view is added before inflating, so it becomes the first child of this
        // FrameLayout and is drawn behind the settings content.
        LinearGradientView linearGradientView = new LinearGradientView(context);
        linearGradientView.setGradient(context.getResources().getColor(R.color.tme_setting_start_color),
                context.getResources().getColor(R.color.tme_setting_end_color),
                0.2f, 0.0f, 0.65f, 0.0f);
        addView(linearGradientView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        // With attachToRoot true, inflate returns the root, so v is this view itself. The click
        // listener below therefore covers the whole panel, and taps that no child consumes hide
        // it.
        View v = LayoutInflater.from(context).inflate(R.layout.tme_danmu_setting_view, this, true);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (settingCallback != null) {
                    // Without a callback the panel is still hidden locally, but RoomController is
                    // not told.
                    RoomController.setDanmuShown(((DanmuSettingCallback) settingCallback).outer, false);
                }
            }
        });

        tabFullScreen = v.findViewById(R.id.img_full_screen);
        tabFullScreen.setOnCheckChangeListener(this);
        tabUpScreen = v.findViewById(R.id.img_up_screen);
        tabUpScreen.setOnCheckChangeListener(this);
        tabDownScreen = v.findViewById(R.id.img_down_screen);
        tabDownScreen.setOnCheckChangeListener(this);

        // Restores only the tab state. DanmuView reads the stored show type itself in its own
        // initView.
        int showType = ConfigKeys.getShowTypeDefault(0);
        applyShowType(showType, false);

        DanmuSizeBar sizeBar = v.findViewById(R.id.danmu_size_bar);
        sizeBar.setSizeTypeCallback(new DanmuSizeBar.SizeTypeCallback() {
            @Override
            public void onSizeTypeChanged(int sizeType) {
                if (settingCallback != null) {
                    // sizeType arrives in dp (11, 13 or 15 from DanmuSizeBar) and goes through
                    // DensityUtils.dp2px before DanmuView.setSize, which adds 2 more when
                    // doubleSize is set.
                    int size = DensityUtils.dp2px(getContext(), sizeType);
                    // danmuView is read again on each change instead of being cached, so a view
                    // assigned to the callback's owner after this panel was built is still
                    // reached.
                    DanmuView danmuView = ((DanmuSettingCallback) settingCallback).outer.danmuView;
                    if (danmuView != null) {
                        danmuView.setSize(size);
                    }
                }
            }
        });

        DanmuSeekBar seekBar = v.findViewById(R.id.danmu_seek_bar);
        seekBar.setCallback(new DanmuSeekBar.SeekBarCallback() {
            @Override
            public void onAlphaChanged(int alpha) {
                if (settingCallback != null) {
                    DanmuView danmuView = ((DanmuSettingCallback) settingCallback).outer.danmuView;
                    if (danmuView != null) {
                        // alpha is the raw 0-255 slider progress. DanmuView.setAlpha remaps it
                        // into 76..255.
                        danmuView.setAlpha(alpha);
                    }
                }
            }
        });

        TextView textVersion = v.findViewById(R.id.plugin_version);
        textVersion.setText(String.valueOf(Constants.Biz.LIVE_VERSION));
    }

    public DanmuSettingView(Context context) {
        super(context);
        initView(context);
    }

    public DanmuSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onCheckChanged(int viewId, boolean isCheck) {
        // Only check events act, so the other tabs are unchecked by applyShowType itself rather
        // than by their own events. Ids other than the three tabs return without any change.
        if (isCheck) {
            int showType;
            if (viewId == R.id.img_full_screen) {
                showType = 0;
            } else if (viewId == R.id.img_up_screen) {
                showType = 1;
            } else if (viewId == R.id.img_down_screen) {
                showType = 2;
            } else {
                return;
            }
            applyShowType(showType, true);
        }
    }

    /**
     * The callback must be a DanmuSettingCallback for the casts in this class to succeed.
     */
    public void setSettingCallback(SettingCallback callback) {
        this.settingCallback = callback;
    }
}
