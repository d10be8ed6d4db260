/*
 * Wraps a live stream player in a room page container: it creates the player in a full-size layer,
 * gives it the stream address from playInfo, and turns player callbacks into an overlay of state
 * text, a loading spinner and warnings. Player events and states arrive through
 * playControlCallback. Each state is stored in playerState at once, then drawn on the main handler
 * by handleState, which also sends the load-time reports. A tap on the state image restarts
 * playback in one of three ways, chosen by needLoadRoom and needRefresh: load room data, replay
 * the address, or resume. The player stays null when the config disables it, so methods that use
 * it check for null first.
 */
package com.tencent.tme.live.room;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.emoji.TimeUtil;
import com.tencent.tme.live.ui.PageModule;
import com.tencent.tme.live.util2.NetworkUtils;
import com.tencent.tme.player.TMEPlayer;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerFactory;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tme.player.TMEVideoPlayControlCallback;
import com.tencent.tme.player.TMEVideoPlayLogCallback;

public class LivePlayerWrapper extends DanmuContainer {
    private static final String TAG = "LivePlayerWrapper";

    //暂停前的播放状态
    public TMEPlayerState pausedState = TMEPlayerState.Unknown;
    //播放容器
    public FrameLayout playerContainer;

    public ImageView stateIcon;
    public String label;

    public TMEImageView stateImage;
    public LinearLayout stateLayout;
    public TextView warnText;
    public ProgressBar progressBar;

    public RoomInfoBean.StreamInfo playInfo;
    public long enterRoomTime;
    public TMEPlayer player;

    //自动拉流前需要先加载房间信息(直播间的地址都存储在房间信息里)
    public boolean needLoadRoom = true;
    public TMEPlayerState playerState = TMEPlayerState.Unknown;
    public int netState = -1;
    public boolean needRefresh = false;
    public boolean ignoreMobileNet = false;    //用户已确认在移动网络下继续播放
    public long playStartTime = 0;

    public boolean pendingFlag = false;
    //播放上报的会话id
    public String sessionId;
    //当前显示的封面地址
    public String coverUrl;
    //收到流列表时是否为移动网络
    public boolean mobileNet = false;
    //无视频时显示的封面
    public ImageView coverView;

    //播放器事件与状态回调
    public final TMEVideoPlayControlCallback playControlCallback = new TMEVideoPlayControlCallback() {
        // Buffering bookkeeping lives inside the callback object and is touched only from its
        // event method.
        long firstBufferingTime = 0;
        long lastBufferingTime = 0;
        // Counts only stalls of at least 10 seconds that end within 60 seconds of the window's
        // first stall; any other stall leaves it unchanged because the increment is
        // short-circuited.
        int bufferingCount = 0;
        //缓冲时延迟显示加载中
        final Runnable loadingTask = new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        };

        @Override
        public void onEvent(TMEPlayerEvent event, Message msg) {
            TmeLog.debug(TAG, LogBuilder.begin("setVideoControlCallback[onEvent]").append(event.name())
                    .append(",message:").append(msg).toString());
            // firstBufferingTime marks the first stall of the current one-minute window, while
            // lastBufferingTime marks the current stall.
            if (event == TMEPlayerEvent.BufferingStart) {
                long now = lastBufferingTime = System.currentTimeMillis();
                if (firstBufferingTime == 0 || now - firstBufferingTime >= 60000) {
                    firstBufferingTime = now;
                    bufferingCount = 0;
                }
                // The 1200 ms delay means a stall that ends sooner never shows the spinner,
                // because BufferingEnd removes the pending task first.
                MainHandler.getInstance().getHandler().postDelayed(loadingTask, 1200);
            } else if (event == TMEPlayerEvent.BufferingEnd) {
                MainHandler.getInstance().getHandler().removeCallbacks(loadingTask);
                long now = System.currentTimeMillis();
                // Both spans are truncated to whole seconds, so a 9.9 s stall counts as 9 and is
                // not a long stall.
                long sinceFirst = (now - firstBufferingTime) / 1000;
                long duration = (now - lastBufferingTime) / 1000;
                // The spinner goes first, so the warning below is not cleared with it.
                dismissStateLayoutAsync();
                //一分钟内多次长时间缓冲时提示切换清晰度
                if (sinceFirst < 60 && duration >= 10 && ++bufferingCount >= 3) {
                    showQualityChangeWarn();
                    firstBufferingTime = 0;
                    bufferingCount = 0;
                }
            }
        }

        //监听播放状态
        @Override
        public void onState(TMEPlayerState state, Message msg) {
            TmeLog.debug(TAG,LogBuilder.begin("setVideoControlCallback[onState]").append(state.name()).append(",result:").append(msg.arg1)
                    .toString());
            // playerState is written right away, while the UI work is posted, so onAttached,
            // onDetached and checkMobileNet already see the new state.
            playerState = state;
            dispatchState(state, msg);
        }

        @Override
        public void onPlayingProgress(long remain, int pos) {
        }
    };

    public boolean showingWarn = false;

    /**
     * Runs on the main handler through dispatchState and maps each player state to the overlay and
     * reports; states with no branch leave the UI as it is.
     */
    private void handleState(TMEPlayerState state, Message msg) {
        if (state == TMEPlayerState.UserPaused) {
            showStateText(R.string.tme_play_pause);
        } else if (state == TMEPlayerState.Stopped) {
            showStateText(R.string.tme_play_stop);
        } else if (state == TMEPlayerState.Interrupt) {
            showStateText(R.string.tme_play_failed);
        } else if (state == TMEPlayerState.Error) {
            showStateText(R.string.tme_play_failed);
            if (msg != null) {
                // Only an Error that comes with a message is reported, using arg1 as the error
                // code.
                reportVideoLoad(msg.arg1);
            }
        } else if (state == TMEPlayerState.Playing) {
            dismissStateLayout();
            ContainerListener listener = this.listener;
            if (listener != null) {
                // Any non-null listener must be a RoomController, or this cast throws.
                RoomController controller = (RoomController) listener;
                TMESwitchView switchView = controller.getSwitchView();
                if (switchView != null) {
                    switchView.applyCheck(false, false);
                }
            }
            // playStartTime is set by playUrl and cleared here, so VideoPlayMonitor fires once per
            // playUrl. Example: playUrl at 1000 ms and Playing at 2500 ms give a loadTime of 1500.
            if (playStartTime != 0) {
                long loadTime = System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
                String definition = playInfo != null ? playInfo.definition : null;
                TmeReporter.getInstance().report("VideoPlayMonitor", new String[]{
                        AppConfig.appId, TimeUtil.formatTime(0L), sessionId,
                        String.valueOf(NetworkUtils.getNetworkType(context)), String.valueOf(loadTime),
                        definition});
            }
            // EnterRoomLoadTime is sent only while enterRoomTime is positive; setting it to -1
            // makes the report one-shot until the field is set again.
            if (enterRoomTime <= 0) {
                return;
            }
            long startTime = System.currentTimeMillis() - enterRoomTime;
            enterRoomTime = -1;
            TmeReporter.getInstance().report("EnterRoomLoadTime", new String[]{
                    AppConfig.appId, String.valueOf(NetworkUtils.getNetworkType(context)),
                    String.valueOf(startTime)});
        } else if (state == TMEPlayerState.Preparing && checkMobileNet()) {
            showLoading();
        }
    }

    //分发播放器状态对应的界面
    public final void dispatchState(TMEPlayerState state, Message msg) {
        // Player callbacks may arrive off the main thread, so all view changes go through the main
        // handler.
        MainHandler.getInstance().post(() -> handleState(state, msg));
    }

    public final void playRoomUrl() {
        // Without stream info nothing can be played yet, so a room-data load is requested through
        // the notification instead.
        if (playInfo == null) {
            //发事件
            NotificationCenter.postNotification("loadRoomDataEvent");
            return;
        }
        playUrl(playInfo.addr);
    }

    public final void reportDiagram(long dTime, String title, int entryClick) {
        // The time since dTime in milliseconds is sent in the stats' roomType field, the network
        // type in screenType and the click count in entryCount.
        long clickTime = System.currentTimeMillis() - dTime;
        String entryId = AppConfig.appId;
        int networkType = NetworkUtils.getNetworkType(context);

        CommonReporter reporter = CommonReporter.getInstance();
        ReportKeyInfo keyInfo = new ReportKeyInfo(new ReportKeyInfo.Builder());
        ReportEventInfo.Builder eventBuilder = new ReportEventInfo.Builder();
        eventBuilder.entryId = entryId;
        ReportEventInfo eventInfo = new ReportEventInfo(eventBuilder);
        EntryClickStats.Builder statsBuilder = new EntryClickStats.Builder();
        statsBuilder.screenType = networkType;
        statsBuilder.roomType = (int) clickTime;
        statsBuilder.entryCount = entryClick;
        EntryClickStats clickStats = new EntryClickStats(statsBuilder);
        ReportExtraInfo.Builder extraBuilder = new ReportExtraInfo.Builder();
        extraBuilder.title = title;
        reporter.report("DiagramMonitor_aov", keyInfo, eventInfo, clickStats, new ReportExtraInfo(extraBuilder));
    }

    public final void reportVideoLoad(int errCode) {
        // Any stream fields left null are reported as null when no stream info is set.
        String vid = null, playUrl = null, definition = null;
        if (playInfo != null) {
            vid = playInfo.vid;
            playUrl = playInfo.addr;
            definition = playInfo.definition;
        }
        TmeReporter.getInstance().report("VideoLoadMonitor", new String[]{
                AppConfig.appId, sessionId,
                String.valueOf(NetworkUtils.getNetworkType(context)), String.valueOf(errCode),
                vid, playUrl, definition});
    }

    public LivePlayerWrapper(PageModule module, ViewGroup parentView, int position) {
        super(module, parentView, position);
        // The network type is read once here; later changes are not picked up by this class.
        netState = NetworkUtils.getNetworkType(context);
        if (!AppConfig.getConfig().playerDisable) {
            initPlayer();
        }
        initViews();
    }

    public final void initPlayer() {
        playerContainer = new FrameLayout(context);
        // -1 for width and height is MATCH_PARENT, so the video fills the bottom layer.
        bottomLayer.addView(playerContainer, -1, -1);
        player = TMEPlayerFactory.getPlayer();
        player.bindView(wrapper.activity, playerContainer);
        player.setSourceType(TMEPlayer.SourceType.LiveStream);
        //设置事件与状态回调
        player.setVideoControlCallback(playControlCallback);
        // Player logs are forwarded at error level only when the log switch is on; otherwise no
        // log callback is set.
        player.setVideoLogCallback(
                AppConfig.getConfig().playerLogSwitchOpen ?
                        new TMEVideoPlayLogCallback() {
                            @Override
                            public void onLog(String log) {
                                TmeLog.error(log);
                            }
                        }
                        : null
        );
    }

    public final void playUrl(String url) {
        // An empty address is ignored and needLoadRoom stays as it was.
        if (TextUtils.isEmpty(url)){
            return;
        }
        if (player != null) {
            playStartTime = System.currentTimeMillis();
            // Resetting to Unknown keeps a stale Playing or Stopped state from steering onAttached
            // or onDetached before the new stream reports in.
            playerState = TMEPlayerState.Unknown;
            player.setVideoURL(url);
            startPlayer();
            // Cleared only after a real play attempt, so the state-image tap keeps loading room
            // data until one has happened.
            needLoadRoom = false;
        }
    }

    public final void showStateText(int stringRes) {
        // Nothing is drawn while stateIcon is visible; when stateIcon is null this check is always
        // false.
        if (isStateIconShown()) {
            return;
        }
        if (player != null) {
            if (stringRes != 0) {
                stateImage.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // A warning always replaces the text, because showWarning sets showingWarn just
                // before this call. A plain state message replaces only empty text, so it cannot
                // hide a warning until dismissStateLayout clears it.
                if (TextUtils.isEmpty(warnText.getText().toString()) || showingWarn) {
                    warnText.setText(stringRes);
                    showingWarn = false;
                }
            }
        }
    }

    public final void showWarning(int stringRes) {
        showingWarn = true;
        showStateText(stringRes);
    }

    public final void dismissStateLayout() {
        if (warnText != null) {
            // Clearing the text lets the next plain state message be written again.
            warnText.setText("");
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        TmeLog.info(TAG, "dismissStateLayout is called");
        if (stateLayout != null) {
            stateLayout.setVisibility(View.GONE);
        }
    }

    public final void dismissStateLayoutAsync() {
        MainHandler.getInstance().post(this::dismissStateLayout);
    }

    public final void initViews() {
        // With attachToRoot true, inflate returns parent itself, so the lookups below search the
        // whole parent.
        View rootView = LayoutInflater.from(context).inflate(R.layout.tme_player_state_layout, parent, true);
        stateLayout = rootView.findViewById(R.id.state_layout);
        warnText = rootView.findViewById(R.id.txt_warn);
        stateImage = rootView.findViewById(R.id.img_state);
        stateImage.setOnClickListener(v -> {
            // A netState of 3 makes the tap do nothing.
            if (netState == 3) {
                return;
            }
            // Tapping while netState is 1 counts as accepting that network, so checkMobileNet
            // stops warning after this.
            if (netState == 1) {
                ignoreMobileNet = true;
            }
            dismissStateLayoutAsync();
            // First tap before any play loads or plays the room, a deferred play replays the
            // address once, and otherwise a resume of the current stream is scheduled.
            if (needLoadRoom) {
                playRoomUrl();
            } else if (needRefresh) {
                needRefresh = false;
                playRoomUrl();
            } else {
                scheduleResume();
            }
        });
        progressBar = rootView.findViewById(R.id.progressbar);
    }

    public final boolean isLiveType() {
        // roomType 1 or 2 is treated as live, which makes onAttached stop the stream instead of
        // pausing it.
        return playInfo != null && (playInfo.roomType == 1 || playInfo.roomType == 2);
    }

    public final boolean isStateIconShown() {
        return stateIcon != null && stateIcon.getVisibility() == View.VISIBLE;
    }

    public final void startPlayer() {
        if (player != null) {
            int ret = player.play();
            TmeLog.debug(TAG, "playPlayer is called error:" + ret);
            // A non-zero result from play() counts as a failure: the failure text is shown and the
            // code is sent as errCode.
            if (ret != 0) {
                showStateText(R.string.tme_play_failed);
                reportVideoLoad(ret);
            }
        }
    }

    public final boolean checkMobileNet() {
        TmeLog.debug(TAG, LogBuilder.begin("handleMobileNet is called, ignoreMobileNetWarming=").append(ignoreMobileNet)
                .append(" mNetState=").append(netState).toString());
        // Returns false and stops or pauses the player through onAttached while netState is 1 and
        // the user has not tapped to continue; any other case passes.
        if (netState == 1 && !ignoreMobileNet) {
            TmeLog.debug(TAG, "handleMobileNet is called");
            showWarning(R.string.tme_mobile_net_warn);
            onAttached();
            return false;
        }
        return true;
    }

    public final void scheduleResume() {
        MainHandler.getInstance().post(this::resumeWhenReady);
    }

    private void resumeWhenReady() {
        // A pending deferred play must go through the tap path, so resuming is skipped while
        // needRefresh is set.
        if (player == null || needRefresh) {
            return;
        }
        if (playInfo == null) {
            NotificationCenter.postNotification("loadRoomDataEvent");
            return;
        }
        // onDetached does the actual restart: it replays a stopped live stream or resumes a paused
        // one.
        onDetached();
    }

    public final void showLoading() {
        // The spinner replaces the state image and text, so the overlay shows loading only.
        stateImage.setVisibility(View.GONE);
        warnText.setText("");
        TmeLog.info(TAG, "showLoading is called");
        progressBar.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.VISIBLE);
    }

    public final void showStateByType() {
        // Shown as a warning so it replaces any text already on the overlay.
        showWarning(isLiveType() ? R.string.tme_play_stop : R.string.tme_play_pause);
    }

    public final void showQualityChangeWarn() {
        MainHandler.getInstance().post(() -> {
            // Sets the text directly, leaving the state image and spinner visibility and
            // showingWarn as they are.
            warnText.setText(R.string.tme_quality_change_warn);
            stateLayout.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onAttached() {
        if (isStateIconShown()) {
            return;
        }
        // Only an active stream (Playing, Preparing or Prepared) is halted; pausedState keeps the
        // state it was halted from.
        if (playerState != TMEPlayerState.Playing
                && playerState != TMEPlayerState.Preparing
                && playerState != TMEPlayerState.Prepared) {
            return;
        }
        TmeLog.debug(TAG, LogBuilder.begin("pause is called mPlayerState:").append(playerState).toString());
        pausedState = playerState;
        if (isLiveType()) {
            if (player != null) {
                TmeLog.debug(TAG, "stopPlayer is called ");
                player.stop();
            }
        } else {
            if (player != null) {
                player.pause();
            }
        }
    }

    @Override
    public void onDetached() {
        if (isStateIconShown()) {
            return;
        }
        // A live stream restarts only from Stopped and any other stream resumes only from
        // UserPaused, which mirrors how onAttached halts each type.
        if (isLiveType()) {
            TmeLog.debug(TAG, LogBuilder.begin("resume is called mPlayerState:").append(playerState).toString());
            if (playerState == TMEPlayerState.Stopped) {
                startPlayer();
            }
        } else {
            if (playerState == TMEPlayerState.UserPaused) {
                if (player != null) {
                    player.resume();
                    TmeLog.debug(TAG, "resumePlayer is called ");
                }
            }
        }
    }

    public final boolean isReleased() {
        return player == null;
    }

    public final boolean isPlaying() {
        return playerState == TMEPlayerState.Playing;
    }

    /**
     * Keeps the stream for later: the state image then starts it on tap.
     */
    public final void deferPlay() {
        // needRefresh also makes resumeWhenReady return early, so a resume scheduled earlier
        // cannot restart the old stream.
        needRefresh = true;
        showStateByType();
    }

    public final void refreshPlay() {
        if (player != null) {
            // With no stream info, playRoomUrl only requests room data, so the player stays
            // stopped until that data arrives.
            player.stop();
        }
        playRoomUrl();
    }

    public final void resetView() {
        dismissStateLayout();
    }
}
