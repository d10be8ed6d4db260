/*
 * Runs a pop-up live video panel. attachView sizes the layout from dimension resources against the
 * screen height and loads the configured images. It also wires a player view to a
 * PlaybackPresenter, a PlaybackSource and a VideoStateCtrl, then starts playback, a countdown and
 * an exposure report. The lifecycle callbacks pause and resume that same player chain and its
 * StreamMonitor, and handleEvent answers the three subscribed messages by restarting, pausing or
 * resuming playback or by showing a short text overlay. onPreDestroy takes the chain apart piece
 * by piece and nulls the panel's references, which is why the later handlers null-check before
 * use.
 */
package com.tencent.tme.live.poptv;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tme.live.anim.AnimHolder;
import com.tencent.tme.live.anim.HideViewTask;
import com.tencent.tme.live.anim.ScoreBarAnimListener;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.events.EventSubscriber;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.playback.PlaybackSource;
import com.tencent.tme.live.playback.StreamSource;
import com.tencent.tme.live.player.playerview.ui.SamplePlayerView;
import com.tencent.tme.live.playerapi.ControllerListener;
import com.tencent.tme.live.playerapi.IPlayerView;
import com.tencent.tme.live.playerconfig.PlayerConfig;
import com.tencent.tme.live.poptv.ui.ScoreBar;
import com.tencent.tme.live.poptvcontrol.AnimationHolder;
import com.tencent.tme.live.poptvcontrol.CountdownTimer;
import com.tencent.tme.live.poptvcontrol.PlaybackPresenter;
import com.tencent.tme.live.poptvcontrol.PopController;
import com.tencent.tme.live.poptvcontrol.StreamMonitor;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.stats.PlayStatsCollector;
import com.tencent.tme.live.stats.PopTVStats;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.util2.NetworkUtils;
import com.tencent.tme.live.util2.ThrottledClickListener;
import com.tencent.tme.live.videostate.VideoStateCtrl;
import com.tencent.tme.live.videostate.VideoStateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class PopTVPanel extends EventSubscriber {
    /**
     * Names passed to subscribe in init; each has a matching case in handleEvent, and a name added
     * here without a case falls to the default branch and is ignored.
     */
    public static final String[] messageNames = {"httpAuth", "netStateChange", "poptvShowPauseImage"};
    /**
     * Read by attachView for image URLs, the score bar, the presenter and the exposure report; its
     * fields are read there without a null check, so it must be set before attachView runs.
     */
    public PopTVCfgBean cfg;
    public View contentView;
    public String TAG = "PopTVShatter";
    /**
     * Owns the player view and stream monitor; set in attachView and nulled in onPreDestroy, which
     * is why every later use checks it first.
     */
    public PlaybackPresenter playerController;

    /**
     * Its animator set is cancelled and the holder cleared in onPreDestroy.
     */
    public AnimationHolder animController;
    /**
     * Its animatorSet is set by the fade sequence in attachView and cancelled in onPreDestroy.
     */
    public ScoreBar scoreBar;
    /**
     * Cached design height in pixels that all layout scaling divides by; 0 means not yet read, see
     * getEffectHeight.
     */
    public int effectHeight = 0;
    public CountdownTimer countdownTimer;
    /**
     * Created by the first pause-image message and holds the pending hide task for the overlay
     * text.
     */
    public AnimHolder toastHelper;
    /**
     * Shared by every panel instance; getAspectRatio replaces any value at or below 1, including
     * the default 0, before it is used.
     */
    public static float aspectRatio;
    /**
     * View references filled by attachView; the player border container is also where the overlay
     * text is added and where its pending hide is cleared.
     */
    public TMEImageView backgroundImage;
    public RelativeLayout backgroundContainer;
    public TMEImageView closeImage;
    public View closeContainer;
    public TMEImageView topTitleImage;
    public TMEImageView bottomOperationImage;
    public TMEImageView jumpImage;
    public TMEImageView playerBorderImage;
    public SamplePlayerView playerView;
    public RelativeLayout playerBorderContainer;

    /**
     * Listener handed to each CountdownTimer created in attachView; onPreDestroy detaches it from
     * the timer again.
     */
    public CountdownTimer.Callback callback = new CountdownTimer.Callback() {};

    /**
     * Posts the jump notification, then clears the player's state layer and pauses its source, and
     * finally posts a PostTask built from the panel to the main handler 500 ms later. Each step
     * after the notification is skipped where the presenter, view or source is null.
     */
    public static void jumpToMainTVPage(PopTVPanel panel, boolean sendOnly) {
        NotificationCenter.postNotification("jump2MainTVPage");
        PlaybackPresenter playbackPresenter = panel.playerController;
        if (playbackPresenter != null) {
            IPlayerView presenterView = playbackPresenter.playerView;
            if (presenterView != null) {
                presenterView.setVideoStateCtrlLayerMode(VideoStateCtrl.ViewMode.CLEAR);
            }
            IPlayerView currentView = panel.playerController.playerView;
            if (currentView != null) {
                StreamSource streamSource = ((SamplePlayerView) currentView).player;
                if (streamSource != null) {
                    ((PlaybackSource) streamSource).pause();
                }
            }
        }
        MainHandler mainHandler = MainHandler.getInstance();
        PostTask postTask = new PostTask(panel);
        mainHandler.getHandler().postDelayed(postTask, 500L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tmes_layout_poptv_container;
    }

    /**
     * The static field starts at 0, so the first call stores 1.7777778 (16/9); a ratio already set
     * above 1 is returned unchanged.
     */
    public static float getAspectRatio() {
        if (aspectRatio <= 1.0f) {
            aspectRatio = 1.7777778f;
        }
        return aspectRatio;
    }

    @Override
    public void init() {
        subscribe(messageNames);
    }

    /**
     * Clears the user-paused flag, resumes the source and passes the resume result to the state
     * layer's onPlayerError. The stream monitor is unpaused even when there is no player view.
     */
    @Override
    public void onResume() {
        PlaybackPresenter playbackPresenter = this.playerController;
        if (playbackPresenter != null) {
            IPlayerView presenterView = playbackPresenter.playerView;
            if (presenterView != null) {
                SamplePlayerView samplePlayerView = (SamplePlayerView) presenterView;
                StreamSource streamSource = samplePlayerView.player;
                int result;
                if (streamSource != null) {
                    PlaybackSource playbackSource = (PlaybackSource) streamSource;
                    playbackSource.userPaused = false;
                    result = playbackSource.resume();
                } else {
                    // With no source, -1 is passed on as the result so the state layer still gets
                    // a call.
                    result = -1;
                }
                VideoStateListener stateCtrl = samplePlayerView.videoStateCtrl;
                if (stateCtrl != null) {
                    ((VideoStateCtrl) stateCtrl).onPlayerError(result);
                }
            }
            StreamMonitor streamMonitor = playbackPresenter.streamMonitor;
            if (streamMonitor != null) {
                streamMonitor.paused = false;
            }
        }
    }

    /**
     * Mirrors onResume: marks the source as user-paused, pauses it, and pauses the stream monitor;
     * nothing happens before attachView has created the presenter.
     */
    @Override
    public void onPause() {
        PlaybackPresenter playbackPresenter = this.playerController;
        if (playbackPresenter != null) {
            IPlayerView presenterView = playbackPresenter.playerView;
            if (presenterView != null) {
                StreamSource streamSource = ((SamplePlayerView) presenterView).player;
                if (streamSource != null) {
                    PlaybackSource playbackSource = (PlaybackSource) streamSource;
                    playbackSource.userPaused = true;
                    playbackSource.pause();
                }
            }
            StreamMonitor streamMonitor = playbackPresenter.streamMonitor;
            if (streamMonitor != null) {
                streamMonitor.paused = true;
            }
        }
    }

    /**
     * Tears down in a fixed order. Playback is stopped through the presenter, the media player is
     * stopped and the source released, the state layer reset, the player view emptied and
     * detached, and then the stream monitor's task and executor are stopped. After that the
     * animations, countdown and pending overlay hide are cleared; each part is nulled so later
     * lifecycle calls or events find null and do nothing.
     */
    @Override
    public void onPreDestroy() {
        PlaybackPresenter playbackPresenter = this.playerController;
        if (playbackPresenter != null) {
            playbackPresenter.stopPlay();
            PlaybackPresenter presenter = this.playerController;
            IPlayerView presenterView = presenter.playerView;
            if (presenterView != null) {
                StreamSource streamSource = ((SamplePlayerView) presenterView).player;
                if (streamSource != null) {
                    PlaybackSource playbackSource = (PlaybackSource) streamSource;
                    if (playbackSource.mediaPlayer != null) {
                        TmeLog.debug("SamplePlayer", "stopPlayer is called ");
                        playbackSource.mediaPlayer.stop();
                    }
                }
                SamplePlayerView samplePlayerView = (SamplePlayerView) presenter.playerView;
                StreamSource player = samplePlayerView.player;
                if (player != null) {
                    ((PlaybackSource) player).release();
                }
                VideoStateListener stateCtrl = samplePlayerView.videoStateCtrl;
                if (stateCtrl != null) {
                    ((VideoStateCtrl) stateCtrl).reset();
                }
                // Dropping the data source and child views leaves the view with no player state
                // before the presenter's reference to it is cleared.
                samplePlayerView.dataSource = null;
                samplePlayerView.removeAllViews();
                presenter.playerView = null;
            }
            presenter.statsCollector = null;
            StreamMonitor streamMonitor = presenter.streamMonitor;
            if (streamMonitor != null) {
                // The monitor is reset to a stopped, unpaused state with no callback before its
                // scheduled task is cancelled.
                streamMonitor.running = false;
                streamMonitor.callback = null;
                streamMonitor.paused = false;
                streamMonitor.tickCount = 0;
                ScheduledFuture future = streamMonitor.future;
                if (future != null && !future.isCancelled()) {
                    // cancel(false) lets a tick already running finish, while shutdownNow on the
                    // executor drops queued work and interrupts running threads.
                    streamMonitor.future.cancel(false);
                }
                streamMonitor.future = null;
                ScheduledExecutorService executor = streamMonitor.executor;
                if (executor != null) {
                    executor.shutdownNow();
                }
                streamMonitor.executor = null;
            }
            presenter.streamMonitor = null;
            this.playerController = null;
        }
        AnimationHolder animationHolder = this.animController;
        if (animationHolder != null) {
            AnimatorSet animatorSet = animationHolder.animatorSet;
            if (animatorSet != null && animatorSet != null) {
                animatorSet.cancel();
            }
            animationHolder.animatorSet = null;
            this.animController = null;
        }
        ScoreBar scoreBar = this.scoreBar;
        if (scoreBar != null) {
            AnimatorSet scoreAnimatorSet = scoreBar.animatorSet;
            if (scoreAnimatorSet != null) {
                scoreAnimatorSet.cancel();
                scoreBar.animatorSet = null;
            }
            this.scoreBar = null;
        }
        CountdownTimer countdownTimer = this.countdownTimer;
        if (countdownTimer != null) {
            // The callback is detached and the pending tick removed before the handler is dropped,
            // since removeCallbacks needs the handler.
            countdownTimer.callback = null;
            countdownTimer.handler.removeCallbacks(countdownTimer.tickRunnable);
            countdownTimer.handler = null;
            countdownTimer.running = false;
            countdownTimer.lastText = "";
            // A config still held by the countdown is saved to AppConfig.cachedPopTvCfg before the
            // timer's reference is cleared.
            PopTVCfgBean pendingCfg = countdownTimer.cfg;
            if (pendingCfg != null) {
                AppConfig.cachedPopTvCfg = pendingCfg;
            }
            countdownTimer.cfg = null;
        }
        AnimHolder animHolder = this.toastHelper;
        if (animHolder != null) {
            // The pending overlay hide is removed through the border container, only when both the
            // container and the task exist; the AnimHolder itself stays in toastHelper.
            RelativeLayout relativeLayout = this.playerBorderContainer;
            if (relativeLayout != null) {
                Runnable hideTask = animHolder.pendingTask;
                if (hideTask != null) {
                    relativeLayout.removeCallbacks(hideTask);
                    animHolder.pendingTask = null;
                }
            }
        }
    }

    /**
     * Builds the whole panel in one pass. It finds the views, sizes them against the screen
     * height, starts the score bar fade, loads images and click handlers, wires and starts the
     * player, starts the countdown, records the open time and sends the exposure report.
     */
    @Override
    public void attachView(View view) {
        this.contentView = view;
        TmeLog.debug(this.TAG, "launchLivePanel");
        this.backgroundImage = (TMEImageView) this.view.findViewById(R.id.iv_background);
        this.closeImage = (TMEImageView) this.view.findViewById(R.id.iv_close);
        this.closeContainer = this.view.findViewById(R.id.container_close);
        this.playerBorderImage = (TMEImageView) this.view.findViewById(R.id.iv_player_border);
        this.topTitleImage = (TMEImageView) this.view.findViewById(R.id.iv_top_title);
        this.bottomOperationImage = (TMEImageView) this.view.findViewById(R.id.iv_bottom_operation);
        this.jumpImage = (TMEImageView) this.view.findViewById(R.id.iv_jump_2_tv);
        this.backgroundContainer = (RelativeLayout) this.view.findViewById(R.id.background_container);
        this.playerView = (SamplePlayerView) this.view.findViewById(R.id.player_view);
        this.scoreBar = (ScoreBar) this.view.findViewById(R.id.scorebar);
        // The background container is as tall as the screen and as wide as the aspect ratio
        // allows; for example, a 1080 px screen gives 1.7777778 × 1080 = 1920 px width.
        ViewGroup.LayoutParams params = this.backgroundContainer.getLayoutParams();
        params.height = DensityUtils.getScreenHeight(this.backgroundContainer.getContext());
        params.width = (int) (getAspectRatio() * params.height);
        this.backgroundContainer.setLayoutParams(params);
        this.scoreBar.setData(this.cfg);
        // Fade the score bar in, hold it, then fade it out
        ScoreBar bar = this.scoreBar;
        // Visibility 0 is View.VISIBLE; a hidden bar gets no animation and no new animatorSet.
        if (bar.getVisibility() == 0) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(null, "alpha", new float[]{0.0f, 1.0f});
            fadeIn.setTarget(bar);
            fadeIn.setDuration(bar.fadeInDuration);
            // A constant alpha from 1 to 1 acts as a hold, so the bar stays fully shown for
            // showDuration between the two fades.
            ObjectAnimator hold = ObjectAnimator.ofFloat(null, "alpha", new float[]{1.0f, 1.0f});
            hold.setTarget(bar);
            hold.setDuration(bar.showDuration);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(null, "alpha", new float[]{1.0f, 0.0f});
            fadeOut.setTarget(bar);
            fadeOut.setDuration(bar.fadeOutDuration);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(fadeIn, hold, fadeOut);
            animatorSet.addListener(new ScoreBarAnimListener(bar));
            animatorSet.start();
            bar.animatorSet = animatorSet;
        }
        this.playerBorderContainer = (RelativeLayout) this.contentView.findViewById(R.id.player_border_container);
        // The border container and the player are each scaled by adjustLayout with their own
        // height and top-margin dimensions.
        adjustLayout(this.playerBorderContainer, R.dimen.tmes_poptv_player_border_height, R.dimen.tmes_poptv_player_border_topmargin);
        adjustLayout(this.playerView, R.dimen.tmes_poptv_player_height, R.dimen.tmes_poptv_player_topmargin);
        // The score bar reuses the player's height and top-margin dimensions, so it gets the same
        // width and top margin as the player; its height is left as laid out.
        int screenHeight = DensityUtils.getScreenHeight(this.contentView.getContext());
        int scoreBarDemandHeight = getDimenPixelSize(R.dimen.tmes_poptv_player_height);
        int scoreBarDemandTopMargin = getDimenPixelSize(R.dimen.tmes_poptv_player_topmargin);
        int scoreBarEffHeight = getEffectHeight();
        // Product and division are done in int before the float conversion, so the fraction is
        // dropped just as in adjustLayout and the width matches the player's.
        float scoreBarHeight = scoreBarDemandHeight * screenHeight / scoreBarEffHeight;
        int scoreBarWidth = ((int) (getAspectRatio() * scoreBarHeight)) - 9;
        int scoreBarTopMargin = screenHeight * scoreBarDemandTopMargin / scoreBarEffHeight;
        ViewGroup.MarginLayoutParams scoreBarParams = (ViewGroup.MarginLayoutParams) this.scoreBar.getLayoutParams();
        scoreBarParams.width = scoreBarWidth;
        scoreBarParams.setMargins(0, scoreBarTopMargin, 0, 0);
        this.scoreBar.setLayoutParams(scoreBarParams);
        screenHeight = DensityUtils.getScreenHeight(this.contentView.getContext());
        // The jump container is scaled in both dimensions by screenHeight / effectHeight without
        // the aspect ratio; for example, 120 × 600 px with a 1080 px screen and a 750 effect
        // height gives 172 × 864 px.
        int demandHeight = getDimenPixelSize(R.dimen.tmes_poptv_operation_container_height);
        int demandWidth = getDimenPixelSize(R.dimen.tmes_poptv_player_width);
        int effHeight = getEffectHeight();
        int actualHeight = (screenHeight * demandHeight) / effHeight;
        int actualWidth = (demandWidth * screenHeight) / effHeight;
        View jumpContainer = this.contentView.findViewById(R.id.jump_container);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) jumpContainer.getLayoutParams();
        params2.height = actualHeight;
        params2.width = actualWidth;
        jumpContainer.setLayoutParams(params2);
        screenHeight = DensityUtils.getScreenHeight(this.contentView.getContext());
        // Close button margins are scaled by the same ratio; only the top and right margins are
        // set, and left and bottom become 0.
        int closeTopMargin = getDimenPixelSize(R.dimen.tmes_poptv_close_top_margin);
        int closeRightMargin = getDimenPixelSize(R.dimen.tmes_poptv_close_right_margin);
        int effHeight2 = getEffectHeight();
        int closeTopMargin2 = (closeTopMargin * screenHeight) / effHeight2;
        int closeRightMargin2 = (screenHeight * closeRightMargin) / effHeight2;
        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) this.closeContainer.getLayoutParams();
        params3.setMargins(0, closeTopMargin2, closeRightMargin2, 0);
        this.closeContainer.setLayoutParams(params3);
        ImageLoaderUtil.loadImage(this.cfg.backgroundUrl, this.backgroundImage);
        ImageLoaderUtil.setLocalUriFromResource(this.cfg.closeIconUrl, this.closeImage, R.string.poptv_close);
        // Visibility 8 is View.GONE, so the title and bottom operation images take no space.
        this.topTitleImage.setVisibility(8);
        ImageLoaderUtil.setLocalUriFromResource(this.cfg.jumpIconUrl, this.jumpImage, R.string.poptv_jump2main);
        this.bottomOperationImage.setVisibility(8);
        ImageLoaderUtil.loadImage(this.cfg.playerBorderUrl, this.playerBorderImage);
        // An empty border URL makes the border INVISIBLE (4), which still keeps its space;
        // otherwise it is VISIBLE (0).
        this.playerBorderImage.setVisibility(TextUtils.isEmpty(this.cfg.playerBorderUrl) ? 4 : 0);
        // Close and jump clicks go through ThrottledClickListener with a 1500 ms window; the
        // border click gets 500 ms and is attached only when the pause-image flag in AppConfig is
        // on.
        this.closeContainer.setOnClickListener(new ThrottledClickListener(new CloseClickListener(this), 1500L));
        this.jumpImage.setOnClickListener(new ThrottledClickListener(new JumpClickListener(this), 1500L));
        if (AppConfig.getConfig().pauseImageEnabled) {
            RelativeLayout relativeLayout = this.playerBorderContainer;
            if (relativeLayout != null) {
                relativeLayout.setOnClickListener(new ThrottledClickListener(new PlayerBorderClickListener(this), 500L));
            }
        }
        Activity activity = this.activity;
        // The presenter owns the view, a new PlaybackSource becomes the view's player, and the
        // same PlayerConfig object is set on both the source and the view.
        PlaybackPresenter presenter = new PlaybackPresenter(activity, this.playerView, this.cfg);
        this.playerController = presenter;
        PlayerConfig playerConfig = new PlayerConfig();
        PlaybackSource playbackSource = new PlaybackSource(activity);
        playbackSource.playerConfig = playerConfig;
        presenter.playerView.setActivity(presenter.activity);
        ((SamplePlayerView) presenter.playerView).setPlayer(playbackSource);
        IPlayerView presenterView = presenter.playerView;
        ((SamplePlayerView) presenterView).playerConfig = playerConfig;
        presenterView.setPlayerStateCallback(presenter.stateCallback);
        presenter.statsCollector = new PlayStatsCollector();
        // The state layer gets a PopController built from cfg, the view's current source and
        // controller listener, and an inflated root added full size (-1 is MATCH_PARENT) before
        // bind.
        VideoStateCtrl videoStateCtrl = new VideoStateCtrl();
        videoStateCtrl.popController = new PopController(presenter.cfg);
        SamplePlayerView samplePlayerView = (SamplePlayerView) presenter.playerView;
        samplePlayerView.videoStateCtrl = videoStateCtrl;
        StreamSource player = samplePlayerView.player;
        ControllerListener controllerListener = samplePlayerView.controllerListener;
        videoStateCtrl.playbackSource = player;
        videoStateCtrl.controllerListener = controllerListener;
        videoStateCtrl.rootView = LayoutInflater.from(samplePlayerView.getContext())
                .inflate(R.layout.tmes_layout_sample_videoview_state, null);
        samplePlayerView.addView(videoStateCtrl.rootView, -1, -1);
        VideoStateListener stateCtrl = samplePlayerView.videoStateCtrl;
        ((VideoStateCtrl) stateCtrl).bind(samplePlayerView.context, samplePlayerView);
        // Playback starts only after the view, source and state layer are all wired.
        this.playerController.startPlay();
        // The open time goes both to the static PopTVStats.openTimestamp and to preferences under
        // the key from ConfigKeys; the preferences write is skipped when no preferences object is
        // available.
        long openTime = PopTVStats.openTimestamp = System.currentTimeMillis();
        String openTimeKey = ConfigKeys.getKey("live_poptv_open_timestamp");
        if (PrefsUtil.getPrefs() != null) {
            PrefsUtil.getPrefs().edit().putLong(openTimeKey, openTime).apply();
        }
        CountdownTimer countdown = new CountdownTimer();
        this.countdownTimer = countdown;
        countdown.callback = this.callback;
        // Any queued tick is removed before the first one is posted with no delay; durationMs is
        // the configured seconds times 1000, so 30 gives 30000 ms.
        countdown.handler.removeCallbacks(countdown.tickRunnable);
        countdown.durationMs = AppConfig.getConfig().popTvDurationSec * 1000;
        countdown.handler.postDelayed(countdown.tickRunnable, 0L);
        PlaybackPresenter reportPresenter = this.playerController;
        Activity reportActivity = this.activity;
        PopTVCfgBean reportCfg = this.cfg;
        // The PoptvShow_aov report is sent only when the presenter has a stream monitor and cfg
        // and the activity are set. It carries the cfg id, reportExt and the network type, and the
        // other builders stay empty.
        if (reportPresenter.streamMonitor != null && reportCfg != null && reportActivity != null) {
            CommonReporter reporter = CommonReporter.getInstance();
            ReportKeyInfo.Builder keyBuilder = new ReportKeyInfo.Builder();
            ReportKeyInfo keyInfo = new ReportKeyInfo(keyBuilder);
            ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
            eventBuilder.entryId = reportCfg.id;
            eventBuilder.pageName = reportCfg.reportExt;
            ReportEventInfo eventInfo = new ReportEventInfo(eventBuilder);
            EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
            statsBuilder.userType = NetworkUtils.getNetworkType(reportActivity);
            EntryClickStats clickStats = new EntryClickStats(statsBuilder);
            ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
            reporter.report("PoptvShow_aov", keyInfo, eventInfo, clickStats, new ReportExtraInfo(extraBuilder));
        }
    }

    /**
     * Scales a design-size box to the screen: height and top margin are multiplied by screenHeight
     * / effectHeight in int math, and width is the aspect ratio times that height minus 9. For
     * example, height 300, top margin 50, effect height 750 and a 1080 px screen give height 432,
     * width 768 − 9 = 759 and top margin 72. The view's layout params must be MarginLayoutParams
     * or the cast throws.
     */
    public final void adjustLayout(ViewGroup relativeLayout, int heightResId, int topMarginResId) {
        int screenHeight = DensityUtils.getScreenHeight(this.contentView.getContext());
        int demandHeight = getDimenPixelSize(heightResId);
        int demandTopMargin = getDimenPixelSize(topMarginResId);
        int effHeight = getEffectHeight();
        int actualHeight = (demandHeight * screenHeight) / effHeight;
        int actualWidth = ((int) (getAspectRatio() * actualHeight)) - 9;
        int actualTopMargin = (screenHeight * demandTopMargin) / effHeight;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
        params.height = actualHeight;
        params.width = actualWidth;
        params.setMargins(0, actualTopMargin, 0, 0);
        relativeLayout.setLayoutParams(params);
    }

    /**
     * Dispatches the three subscribed messages by name; any other name is ignored.
     */
    @Override
    public void handleEvent(String messageName, Object obj) {
        switch (messageName) {
            case "httpAuth": {
                // An auth message restarts playback by stopping and then starting through the
                // presenter.
                PlaybackPresenter playbackPresenter = this.playerController;
                if (playbackPresenter != null) {
                    playbackPresenter.stopPlay();
                    this.playerController.startPlay();
                }
                break;
            }
            case "netStateChange":
                if (this.playerController != null) {
                    int netState;
                    // A null payload is treated as state 3; a payload that is not an Integer fails
                    // the cast.
                    if (obj == null) {
                        netState = 3;
                    } else {
                        netState = (Integer) obj;
                    }
                    IPlayerView playerImpl = this.playerController.playerView;
                    if (playerImpl != null) {
                        VideoStateListener stateCtrl = ((SamplePlayerView) playerImpl).videoStateCtrl;
                        if (stateCtrl != null) {
                            VideoStateCtrl videoStateCtrl = (VideoStateCtrl) stateCtrl;
                            PopController popController = videoStateCtrl.popController;
                            if (popController != null) {
                                // State 3 shows the no-network text and pauses, and only when the
                                // state layer has a source.
                                if (netState == 3) {
                                    if (videoStateCtrl.playbackSource != null) {
                                        videoStateCtrl.showStateText(R.string.tme_no_network_warn);
                                        ((PlaybackSource) videoStateCtrl.playbackSource).pause();
                                    }
                                    break;
                                }
                                // States other than 1, 2 and 3 change nothing. State 1 pauses,
                                // marks the pop as pending and shows the mobile-network text
                                // unless the PopController allows it; state 2, and an allowed
                                // state 1, fall through to the restart below.
                                if (netState != 2) {
                                    if (netState != 1) {
                                        break;
                                    }
                                    if (!popController.mobileNetAllowed) {
                                        ((PlaybackSource) videoStateCtrl.playbackSource).pause();
                                        VideoStateCtrl.setPopPending(videoStateCtrl, true);
                                        videoStateCtrl.showStateText(R.string.tme_mobile_net_warn);
                                        break;
                                    }
                                }
                                StreamSource streamSource = videoStateCtrl.playbackSource;
                                if (streamSource != null) {
                                    PlaybackSource playbackSource = (PlaybackSource) streamSource;
                                    int result;
                                    // A replay is chosen only when the state layer asks for one
                                    // and the source has no video URL; otherwise the source
                                    // resumes. Either result goes to onPlayerError.
                                    if (videoStateCtrl.needReplay && playbackSource.videoUrl == null) {
                                        result = playbackSource.replay();
                                    } else {
                                        result = playbackSource.resume();
                                    }
                                    videoStateCtrl.onPlayerError(result);
                                }
                            }
                        }
                    }
                }
                break;
            case "poptvShowPauseImage":
                // The payload is a string resource ID whose text is shown over the player border
                // for 3 s.
                if (obj != null && obj instanceof Integer) {
                    int stringId = (Integer) obj;
                    if (this.playerBorderContainer != null && this.contentView.getResources() != null) {
                        if (this.toastHelper == null) {
                            this.toastHelper = new AnimHolder();
                        }
                        String toastText = this.contentView.getResources().getString(stringId);
                        AnimHolder animHolder = this.toastHelper;
                        RelativeLayout relativeLayout = this.playerBorderContainer;
                        if (relativeLayout == null || TextUtils.isEmpty(toastText)) {
                            break;
                        }
                        Context context = relativeLayout.getContext();
                        // The overlay TextView is found by tag, so repeated messages reuse one
                        // view; it is created and tagged only on first use, and its hide task is
                        // created with it.
                        View taggedView = relativeLayout.findViewWithTag("tme_video_toast");
                        TextView toastView;
                        if (taggedView != null) {
                            toastView = (TextView) taggedView;
                            toastView.setVisibility(0);
                        } else {
                            toastView = new TextView(context);
                            // Padding is 10 dp horizontally and 5 dp vertically; gravity 17 and
                            // rule 13 centre the text and the view, and -2 is WRAP_CONTENT.
                            int horizontalPadding = DensityUtils.dp2px(context, 10.0f);
                            int verticalPadding = DensityUtils.dp2px(context, 5.0f);
                            ImageLoaderUtil.setBackgroundResource(R.string.chat_background_message, toastView);
                            toastView.setGravity(17);
                            toastView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                            toastView.setTextSize(11.0f);
                            toastView.setTextColor(context.getResources().getColor(R.color.tme_live_label_color));
                            RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(-2, -2);
                            toastParams.addRule(13);
                            toastView.setTag("tme_video_toast");
                            relativeLayout.addView(toastView, toastParams);
                            animHolder.pendingTask = new HideViewTask(animHolder, toastView);
                        }
                        toastView.setText(toastText);
                        // Each message removes the queued hide and posts it again, so a new
                        // message restarts the 3000 ms window. If the view exists but the holder
                        // has no task, the text stays shown and no hide is scheduled.
                        Runnable hideTask = animHolder.pendingTask;
                        if (hideTask != null) {
                            toastView.removeCallbacks(hideTask);
                            toastView.postDelayed(animHolder.pendingTask, 3000L);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the hosting activity only when it exists and is neither finishing nor destroyed, so
     * repeated calls do not finish it twice.
     */
    public final void finishAll() {
        Activity activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            if (activity.isDestroyed()) {
                return;
            }
            activity.finish();
        }
    }

    /**
     * Returns 1 when the content view or its resources are missing, so callers get a nonzero value
     * in that case.
     */
    public final int getDimenPixelSize(int resId) {
        View view = this.contentView;
        if (view != null && view.getResources() != null) {
            return this.contentView.getResources().getDimensionPixelSize(resId);
        }
        return 1;
    }

    /**
     * Reads the design height once and caches it; a value of 0 or less is read again on every
     * call. Before contentView is set this caches the 1 from getDimenPixelSize, and that 1 stays.
     */
    public final int getEffectHeight() {
        if (this.effectHeight <= 0) {
            this.effectHeight = getDimenPixelSize(R.dimen.tmes_poptv_ui_effect_height);
        }
        return this.effectHeight;
    }
}
