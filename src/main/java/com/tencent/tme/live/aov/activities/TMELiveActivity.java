/*
 * Hosts the live TV screen in one activity. Opened in pop-up mode, it subscribes popListener to
 * two notifications and later builds either a pop-up panel or the main modules. Otherwise it adds
 * the title bar, player and operation modules straight from onCreate. With the notch switch on,
 * the first window focus fetches status bar info and pads those modules through applyWindowInsets.
 * onCreate reports entry, and onDestroy unsubscribes and reports how long the screen stayed open.
 */
package com.tencent.tme.live.aov.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.poptv.PopTVPanel;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.ScreenUtil;
import com.tencent.tme.live.emoji.TimeUtil;
import com.tencent.tme.live.framework.common.TMEBaseActivity;
import com.tencent.tme.live.window.AttachListener;
import com.tencent.tme.live.window.StatusBarManager;
import com.tencent.tme.live.init.AppInitializer;
import com.tencent.tme.live.lifecycle.ActivityTracker;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.shatter.OperationFragment;
import com.tencent.tme.live.shatter.TitleBarFragment;
import com.tencent.tme.live.schedule.ScheduleRowHolder;
import com.tencent.tme.live.statusbar.StatusBarInfo;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.util2.NetworkUtils;

public class TMELiveActivity extends TMEBaseActivity {

    public static final int INITIAL_STATE = 0;
    public TitleBarFragment titleBar;
    public LiveShatterView playerFragment;
    public OperationFragment operationFragment;
    /**
     * Wall-clock millis set near the end of onCreate. onDestroy turns the difference into whole
     * seconds for the stay-time report.
     */
    public long startTime;
    /**
     * Set inside the status bar callback, not when focus arrives. Insets are therefore applied
     * once, and a focus change whose callback never fires leaves later focus changes free to try
     * again.
     */
    public boolean hasFocused = false;

    @Override
    public int getLayoutId() {
        return R.layout.tme_live_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        AppInitializer.initialize();
        // Opened as the pop-up TV, the screen shows the pop-up panel once the live config is there,
        // and the main TV page when the panel jumps to it.
        if (AppConfig.gameBean != null && AppConfig.gameBean.liveType == Constants.Biz.GAME_TO_POP) {
            NotificationCenter.subscribe("enterLiveConfigRefresh", popListener);
            NotificationCenter.subscribe("jump2MainTVPage", popListener);
        } else {
            // Sets titleBar, which popListener and applyWindowInsets treat as the sign that the
            // main modules exist.
            addMainModules();
        }

        //设置沉浸式状态栏
        if (AppConfig.getConfig().notchAdapterSwitchOpen) {
            StatusBarManager statusBarManager = StatusBarManager.getInstance();
            ActivityTracker activityTracker = new ActivityTracker(this);
            getWindow().getDecorView().addOnAttachStateChangeListener(
                    new AttachListener(statusBarManager, this, activityTracker));
        } else {
            ScreenUtil.initHideBottomBar(getWindow().getDecorView());
        }
        startTime = System.currentTimeMillis();
        // Entry report fields, in order: the constant 1, AppConfig.openId and the network type
        // code from NetworkUtils.
        TmeReporter.getInstance().report("EnterTVInfo", new String[]{
                String.valueOf(1),
                AppConfig.openId,
                String.valueOf(NetworkUtils.getNetworkType(this))});
    }


    /**
     * Created at most once, and only while the main modules are absent. Adding the main modules
     * later does not remove it.
     */
    public PopTVPanel popPanel;

    // held here: NotificationCenter keeps its subscribers only weakly
    public final EventListener<Object> popListener = new EventListener<Object>() {
        @Override
        public void onEvent(String name, Object data) {
            // The jump adds the main modules only the first time, because addMainModules sets
            // titleBar.
            if ("jump2MainTVPage".equals(name)) {
                if (titleBar == null) {
                    addMainModules();
                }
            } else if (popPanel == null && titleBar == null) {
                popPanel = new PopTVPanel();
                // Config falls back in order: popConfig, then cachedPopTvCfg, then an empty
                // PopTVCfgBean, so the panel never gets a null cfg.
                popPanel.cfg = AppConfig.popConfig != null ? AppConfig.popConfig
                        : AppConfig.cachedPopTvCfg != null ? AppConfig.cachedPopTvCfg : new PopTVCfgBean();
                getPayload().addModule(R.id.content, popPanel);
            }
        }
    };

    /**
     * All three fields are set in one call, which lets applyWindowInsets check only titleBar
     * before using playerFragment and operationFragment. The player goes into R.id.content, the
     * same container the pop-up panel uses.
     */
    public final void addMainModules() {
        //实例化标题栏
        titleBar = new TitleBarFragment();
        // 播放器
        playerFragment = new LiveShatterView();
        // 播放器
        getPayload().addModule(R.id.content, playerFragment);
        operationFragment = new OperationFragment();
        getPayload().addModule(R.id.operation, operationFragment);
        getPayload().addModule(R.id.titlebar,titleBar);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TmeLog.info("TMEActivityLifecycleCallback",
                " onActivityPaused :" + getClass().getName() + ",hasCode:" + hashCode());
    }

    @Override
    public void onDestroy() {
        NotificationCenter.unsubscribe("enterLiveConfigRefresh", popListener);
        NotificationCenter.unsubscribe("jump2MainTVPage", popListener);
        super.onDestroy();
        // Integer division truncates to whole seconds: a start 61,500 ms ago reports "61".
        String duration = String.valueOf((System.currentTimeMillis() - startTime)/1000);
        TmeReporter.getInstance().report("TVUserStayTime", new String[]{TimeUtil.formatTime(startTime),duration,TimeUtil.formatTime(0)});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        TmeLog.debug("onWindowFocusChanged is called:"+hasFocus);
        if(hasFocus && AppConfig.getConfig().notchAdapterSwitchOpen) {
            StatusBarManager.getInstance()
                    .apply(getWindow(), statusBarInfo -> {
                        if (!hasFocused) {
                            hasFocused = true;
                            TmeLog.debug("onWindowFocusChanged is success");
                            applyWindowInsets(statusBarInfo);
                        }
                    });
        }
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Does nothing unless hasNotch. The info is stored in AppConfig first, so the player and
     * operation checks below read this same object.
     */
    public final void applyWindowInsets(StatusBarInfo statusBarInfo) {
        // Also returns early when the main modules are absent, as in pop-up mode before a jump to
        // the main page.
        if(statusBarInfo.hasNotch && titleBar != null){
            AppConfig.statusBarInfo = statusBarInfo;

            // 标题栏左右留出边距
            titleBar.statusBarInfo = statusBarInfo;
            // The status bar height becomes a horizontal inset on both sides. With a height of 80
            // px, the title content gets 80 px left and right, and the extra layout gets the same
            // plus 2 dp on top.
            int titleInset = statusBarInfo.height;
            titleBar.contentLayout.setPadding(titleInset, 0, titleInset, 0);
            FrameLayout extraLayout = titleBar.extraLayout;
            if (extraLayout != null) {
                extraLayout.setPadding(titleInset, DensityUtils.dp2px(titleBar.activity, 2.0F), titleInset, 0);
            }

            // 播放器区域
            StatusBarInfo playerInfo = AppConfig.statusBarInfo;
            if (playerInfo != null && playerInfo.hasNotch) {
                int playerInset = playerInfo.height;
                playerFragment.rootView.setPadding(playerInset, 0, playerInset, 0);
                ScheduleRowHolder scheduleHolder = playerFragment.entryListHolder;
                // The schedule row gets only right padding, and only for a positive inset.
                if (scheduleHolder != null && playerInset > 0) {
                    scheduleHolder.paddedView.setPadding(0, 0, playerInset, 0);
                }
            }

            // 操作区域
            StatusBarInfo operationInfo = AppConfig.statusBarInfo;
            if (operationInfo != null && operationInfo.hasNotch) {
                int operationInset = operationInfo.height;
                operationFragment.contentLayout.setPadding(operationInset, 0, operationInset, 0);
            }
        }
    }

}
