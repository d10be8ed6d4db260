/*
 * Drives the live-room screen: it binds the room layout's views, loads the room list, shows one
 * room at a time and reacts to event-bus topics that update that room. attachView builds the
 * player wrapper, room controller, right side bar module, entry list and red packet entry, and
 * init subscribes to eventTopics and restarts the shared tick timer. Room data comes in through
 * loadRoomData and onRoomListLoaded, or through an updateRoomInfo event, and reaches bindRoom; its
 * UI part, applyRoomInfo, then picks cover-image or stream playback in applyPlayMode. Stream lists
 * come back through updateQualityList, which starts, defers or warns about playback. onPause,
 * onResume and refresh pause and resume the player, danmaku and reward countdown, and onPreDestroy
 * releases them and resets several shared singletons.
 */
package com.tencent.tme.live.shatter;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.protocol.tme.expressmsg.RoomOnlineNumMsg;
import com.tencent.tme.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.tme.live.token.TokenStore;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.chat.GameDataView;
import com.tencent.tme.live.chat.HotEmojView;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.connect.HelloScheduler;
import com.tencent.tme.live.creator.DanmakuItemFactory;
import com.tencent.tme.live.danmu.DanmuView;
import com.tencent.tme.live.emoji.CollectionUtil;
import com.tencent.tme.live.emoji.EmojiResourceManager;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.emoji.TextViewUtil;
import com.tencent.tme.live.emoji.TimeUtil;
import com.tencent.tme.live.entity.DanmakuDuration;
import com.tencent.tme.live.entity.DanmakuItem;
import com.tencent.tme.live.reward.h5.H5EntryDataListener;
import com.tencent.tme.live.events.EventSubscriber;
import com.tencent.tme.live.fetch.ImageRequest;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.image.ImageFetcher;
import com.tencent.tme.live.image.LoadCallbackWrapper;
import com.tencent.tme.live.init.AppInitializer;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.matcher.DanmakuEngine;
import com.tencent.tme.live.matcher.DanmakuRenderer;
import com.tencent.tme.live.model.BattleInfo;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.model.OperationBean;
import com.tencent.tme.live.model.RedPacketBean;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.model.VideoTipsBean;
import com.tencent.tme.live.page.LivePageController;
import com.tencent.tme.live.ui.PageModule;
import com.tencent.tme.live.player.RoomIdCallback;
import com.tencent.tme.live.question.QuestionWindow;
import com.tencent.tme.live.quizimpl.QuestionPresenterImpl;
import com.tencent.tme.live.report.EventReporter;
import com.tencent.tme.live.packet.RedPacketEntryRepository;
import com.tencent.tme.live.reward.RewardEnterView;
import com.tencent.tme.live.reward.operation.H5EntryView;
import com.tencent.tme.live.room.LivePlayerWrapper;
import com.tencent.tme.live.room.PlayerQualitySetView;
import com.tencent.tme.live.room.RoomController;
import com.tencent.tme.live.schedule.HideTipRunnable;
import com.tencent.tme.live.schedule.HideViewRunnable;
import com.tencent.tme.live.schedule.RunnablePair;
import com.tencent.tme.live.schedule.ScheduleRowHolder;
import com.tencent.tme.live.target.ImageViewTarget;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.timer.TimerManager;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.util2.NetworkUtils;
import com.tencent.tme.player.TMEPlayer;
import com.tencent.tme.player.TMEPlayerState;
import com.tencent.tmes.live.redpacket.EntryMountCallback;
import com.tencent.tmes.live.redpacket.PacketEntryView;
import com.tencent.tmes.live.redpacket.PacketAnimator;
import com.tencent.tmes.live.redpacket.RedPacketEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class LiveShatterView extends EventSubscriber {
    /**
     * Topics passed to subscribe() in init; handleEvent switches on the same strings, so a topic
     * added here needs a matching case there, or it is only logged and falls through to default.
     */
    public static final String[] eventTopics =
            new String[] {"httpAuth", "connLogin", "noSendChatMsg", "receiverChatMsg", "updateRoomInfo", "updateRoomOnlineNum", "operationLiveMsg",
                    "enterRoomConfigRefresh", "enterLiveConfigRefresh", "netStateChange", "updateReward", "showTipOnVideoCenter",
                    "loadRoomDataEvent", "redPacketMsg", "emojListChanged", "entry_list_show_state_changed"};

    /**
     * Log tag for handleEvent's per-event log line and for errors caught while playing the red
     * packet animation.
     */
    public String tag = "LiveShatter";

    /**
     * Set in attachView. Its parent is cast to FrameLayout there so the entry list can be added,
     * and enterLiveConfigRefresh checks for a FrameLayout parent before it adds the reward or H5
     * entry.
     */
    public View rootView;


    /**
     * Looked up on the activity rather than on the inflated view, unlike the other views bound in
     * attachView.
     */
    public TMEImageView bgImage;
    public View liveBar, gameDataView;
    public RelativeLayout rightSideBar;
    public View topBar;
    public TextView titleText, onlineNumText;
    public TMEImageView onlineNumIcon;
    public LinearLayout leftSideBar;
    public TextView liveLabelText, noticeText;
    public TMEImageView liveLabelIcon;
    public View noticeLayout;
    public FrameLayout playContainer;
    /**
     * Created in attachView around playerWrapper; it supplies the danmu view, tip text, quality
     * controls and emoji view that the event handlers update, and most readers null-check it.
     */
    public RoomController roomViews;

    public RewardEnterView rewardEnterView;
    public H5EntryView h5EntryView;
    /**
     * Holds the inflated entry list and its three slots: leftFrame for the reward entry,
     * rightFrame for the H5 entry and contentLayout for the red packet entry. The red packet
     * callback and several events share it.
     */
    public ScheduleRowHolder entryListHolder;

    /**
     * Room tabs. onRoomListLoaded fills the list only while it is empty, and a non-empty list
     * makes httpAuth and onRoomListLoaded skip loading again.
     */
    public final List<RoomInfoBean> itemList = new ArrayList<>();
    /**
     * Room last applied by applyRoomInfo. Operation notices and online counts are matched against
     * its roomId, and applyRoomInfo compares it with the incoming room to detect a room switch.
     */
    public RoomInfoBean.RoomInfo currentRoom;
    public LivePlayerWrapper playerWrapper;
    /**
     * RoomCallback that relies only on the interface's default methods; init hands it to
     * roomViews.
     */
    public final RoomController.RoomCallback danmuListener = new RoomController.RoomCallback() {};

    /**
     * Rebuilds the left side bar with one label per tab; a click binds that tab's first room. It
     * runs on the UI thread through refreshSideBar and reads the shared itemList.
     */
    private void populateSideBar() {
        View.OnClickListener onClickListener;
        LinearLayout liveContainer;
        liveContainer = this.leftSideBar;
        // Clearing first keeps repeated calls from stacking duplicate labels.
        liveContainer.removeAllViews();

        Iterator<RoomInfoBean> iterator = LiveShatterView.this.itemList.iterator();
        while (iterator.hasNext()) {
            RoomInfoBean roomInfoBean = iterator.next();
            TextView textView = new TextView(activity);
            // A width of one em makes the tab's cursor text wrap into a narrow column.
            textView.setEms(1);
            textView.setTextColor(activity.getResources().getColor(R.color.tme_white));
            textView.setText(roomInfoBean.cursor);
            // The bean rides on the view so the click listener can tell which tab was tapped.
            textView.setTag(roomInfoBean);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RoomInfoBean roomInfoBean;
                    if (view.getTag() != null) {
                        roomInfoBean = (RoomInfoBean) view.getTag();
                        // A tab with no rooms ignores clicks.
                        if (roomInfoBean.rooms.size() > 0) {
                            // showMsg false reaches updateLoginState as hasRealLogin on a room
                            // change, so the hello scheduler is stopped and restarted for the new
                            // room id.
                            bindRoom(roomInfoBean.rooms.get(0), false);
                        }
                    }
                }
            };
            textView.setOnClickListener(onClickListener);

            LinearLayout.LayoutParams childParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A 5dp gap below each label.
            int bottomMargin = DensityUtils.dp2px(activity, 5.0f);
            childParams.setMargins(0, 0, 0, bottomMargin);
            leftSideBar.addView(textView, childParams);
        }

        // The bar is only ever made visible here, and only for two or more tabs; with one tab its
        // visibility is left as the layout set it.
        if (itemList.size() > 1) {
            leftSideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted on noticeText with the notice's duration; operationLiveMsg removes it before
     * reposting, so only the latest notice's timer can hide the layout.
     */
    public final Runnable hideNoticeTask = new Runnable() {
        @Override
        public void run() {
            View view;
            view = noticeLayout;
            if (view != null && view.getVisibility() == View.VISIBLE)
                noticeLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Built in attachView on rootView; onPreDestroy takes apart its view, repository, animator and
     * mount state one field at a time.
     */
    public RedPacketEntry redPacketEntry;

    /**
     * Guards loadRoomData against overlapping requests. onRoomListLoaded clears it, and so does
     * httpAuth while no tabs are loaded, so an auth event can force a fresh request.
     */
    public boolean loadingRoom = false;
    /**
     * Makes the first-login start of HelloScheduler happen at most once per instance.
     */
    public boolean loginShown = false;
    /**
     * Counts connLogin events; only the first counts as a first login.
     */
    public int loginCount = 0;

    /**
     * Binds the view fields and builds the collaborators. Later code such as handleEvent,
     * applyRoomInfo and setOnlineNum dereferences these fields without null checks, so this has to
     * run before events are delivered.
     */
    @Override
    public void attachView(View view) {
        rootView = view;
        bgImage = (TMEImageView) activity.findViewById(R.id.main_bg);
        liveBar = view.findViewById(R.id.liveBar);
        gameDataView = view.findViewById(R.id.ll_game_data);
        topBar = view.findViewById(R.id.ll_top_bar);
        titleText = view.findViewById(R.id.txt_title);
        onlineNumText = view.findViewById(R.id.txt_roomOnlineNum);
        onlineNumIcon = view.findViewById(R.id.img_live_num_icon);
        leftSideBar = view.findViewById(R.id.leftSideBar);
        rightSideBar = view.findViewById(R.id.rightSideBar);
        liveLabelIcon = view.findViewById(R.id.img_live_label);
        liveLabelText = view.findViewById(R.id.txt_live_label);
        noticeLayout = view.findViewById(R.id.live_notice_layout);
        ImageView closeBtn = (TMEImageView) view.findViewById(R.id.img_live_notice_close);
        noticeText = view.findViewById(R.id.txt_live_notice_content);
        // A TextView whose ellipsize mode is marquee scrolls only while selected; this keeps the
        // notice selected from the start.
        noticeText.setSelected(true);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveShatterView.this.noticeLayout.setVisibility(View.GONE);
            }
        });

        // Registered as a page module under the rightSideBar id; notifyZoomState,
        // applyFullScreenLayout and redPacketMsg read its chat view, game-data state and selected
        // tab.
        sideBarHolder = new RightSideBar();
        getModuleManager().addModule(R.id.rightSideBar, sideBarHolder);

        playContainer = view.findViewById(R.id.playContainer);
        playerWrapper = new LivePlayerWrapper(LiveShatterView.this, playContainer,1);

        roomViews = new RoomController(playerWrapper);
        // Full-screen changes from the room controller go to a FullScreenCallback of a
        // LivePageController built for this view.
        roomViews.scaleListener = new LivePageController(this).new FullScreenCallback();

        toastHolder = new RunnablePair();
        entryListHolder = new ScheduleRowHolder();

        // Inflate the entry list and attach it to the bottom-right corner of the root view's parent
        Context context = rootView.getContext();
        // Inflated with no parent, so its placement comes only from entryListParams below.
        entryListHolder.paddedView = LayoutInflater.from(context).inflate(R.layout.tmes_entry_list, null);
        entryListHolder.leftFrame = (FrameLayout) entryListHolder.paddedView.findViewById(R.id.fl_reward);
        entryListHolder.rightFrame = (FrameLayout) entryListHolder.paddedView.findViewById(R.id.fl_h5);
        entryListHolder.contentLayout = (LinearLayout) entryListHolder.paddedView.findViewById(R.id.fl_redpacket);
        // Wrap content on both axes (-2 is WRAP_CONTENT).
        FrameLayout.LayoutParams entryListParams = new FrameLayout.LayoutParams(-2, -2);
        entryListParams.gravity = 85;
        // Lifts the entry list 50dp above the parent's bottom edge.
        entryListParams.bottomMargin = DensityUtils.dp2px(context, 50.0F);
        ((FrameLayout) rootView.getParent()).addView(entryListHolder.paddedView, entryListParams);

        // The entry keeps rootView as the place it mounts into; onPreDestroy clears that
        // reference.
        redPacketEntry = new RedPacketEntry(rootView);

        ((TextView) view.findViewById(R.id.tv_game_data_title)).setText(R.string.tmes_game_data_entry_title);
        ImageLoaderUtil.setBackgroundResource(R.string.game_data_icon_fullscreen_bg, gameDataView);
        gameDataView.setOnClickListener(new GameDataClickListener(this));

        // The config hides the entry here, but applyFullScreenLayout shows it again in full screen
        // whenever the side bar reports game data visible.
        if (!AppConfig.getConfig().gameDataEnabled) {
            gameDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Created in attachView; readers null-check it before use.
     */
    public RightSideBar sideBarHolder;

    /**
     * Holds the runnables that hide the two video-centre tips; each runnable is created together
     * with its tip view in showTipOnVideoCenter.
     */
    public RunnablePair toastHolder;
    /**
     * Passed to playRedPacketAnim and EntryMountCallback. It puts the red packet entry into
     * contentLayout and removes an entry view from whichever slot holds it.
     */
    public RedPacketEntry.ShowStateCallback redPacketCallback = new RedPacketEntry.ShowStateCallback() {
        @Override
        public void onEntryClick(View view) {
            ScheduleRowHolder srh = LiveShatterView.this.entryListHolder;
            if (srh != null) {
                View root = LiveShatterView.this.rootView;
                if (root != null) {
                    // Called before a slot is shown, as in the reward and H5 paths of
                    // enterLiveConfigRefresh.
                    srh.copyRightPadding(root);
                    srh.contentLayout.setVisibility(View.VISIBLE);
                    srh.contentLayout.addView(view, -2, -2);
                }
            }
        }

        @Override
        public void onRefreshed() {
            // Sets the inherited enabled flag that onResume checks before it touches the player or
            // danmaku.
            LiveShatterView.this.enabled = true;
        }

        @Override
        public boolean onInterceptClick(View view) {
            ScheduleRowHolder srh = LiveShatterView.this.entryListHolder;
            if (srh != null) {
                LinearLayout contentLayout = srh.contentLayout;
                // True only when the view is a current child of the red packet slot; a view in any
                // other slot, or a missing layout, gives false.
                if (contentLayout != null && contentLayout.indexOfChild(view) != -1) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onEntryRemoved(View view) {
            ScheduleRowHolder srh = LiveShatterView.this.entryListHolder;
            if (srh != null) {
                // Each slot is checked on its own. The reward slot becomes INVISIBLE and keeps its
                // space, while the H5 and red packet slots become GONE.
                if (srh.leftFrame.indexOfChild(view) != -1) {
                    srh.leftFrame.removeView(view);
                    srh.leftFrame.setVisibility(View.INVISIBLE);
                }
                if (srh.rightFrame.indexOfChild(view) != -1) {
                    srh.rightFrame.removeView(view);
                    srh.rightFrame.setVisibility(View.GONE);
                }
                if (srh.contentLayout.indexOfChild(view) != -1) {
                    srh.contentLayout.removeView(view);
                    srh.contentLayout.setVisibility(View.GONE);
                }
            }
        }

        // Nothing to do on show.
        @Override
        public void onEntryShown() {}
    };

    /**
     * 通知运营模块全屏状态
     */
    public final void notifyZoomState(boolean state)
    {
        // Looks up the operation module by id; when it is missing or is not an OperationFragment
        // the method returns at once, and the emoji panel below is not hidden either.
        PageModule pageModule = getModuleManager().findModule(R.id.operation);
        OperationFragment operationStub = null;
        if (pageModule != null && pageModule instanceof OperationFragment)
        {
            operationStub = (OperationFragment)pageModule;
        }

        // With no operation module, the question window and emoji panel are left as they are.
        if (operationStub == null)
        {
            return;
        }

        TmeLog.info("notifyZoomState:" + state);
        QuestionPresenterImpl questionPresenter = operationStub.questionPresenter;
        if (questionPresenter != null)
        {
            questionPresenter.fullScreen = state;
            QuestionWindow questionWindow = questionPresenter.questionWindow;
            if (questionWindow != null)
            {
                questionWindow.setZoomIn(state);
            }
        }
        // The hot-emoji panel closes on every zoom change, whichever way it goes.
        if (sideBarHolder != null && sideBarHolder.chatView != null && sideBarHolder.chatView.emojView != null) {
            sideBarHolder.chatView.emojView.hide();
        }
    }

    /**
     * Records the zoom state in isZoomed and restyles the top bar. In full screen the bottom
     * padding depends on the game-data row: 35dp without it, 15dp with it. The small-screen layout
     * always hides that row and drops the background.
     */
    public final void applyFullScreenLayout(boolean fullScreen) {
        isZoomed = fullScreen;

        if (fullScreen) {
            topBar.setBackgroundResource(R.drawable.tme_player_titlebar_bg);
            onlineNumText.setTextColor(activity.getResources().getColor(R.color.tme_white));
            onlineNumIcon.setLocalUri(R.string.player_icon_pcu_full_screen);

            // A missing side bar counts as game data not visible.
            if (sideBarHolder == null || !sideBarHolder.isGameDataVisible()) {
                gameDataView.setVisibility(View.GONE);
                // The larger bottom padding makes up for the absent game-data row.
                topBar.setPadding(DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 35));
            } else {
                gameDataView.setVisibility(View.VISIBLE);
                topBar.setPadding(DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 9), DensityUtils.dp2px(activity, 15));

                // The data-entry exposure is reported each time full screen opens with the row
                // shown, but only when battle data is loaded.
                BattleInfo battleInfo = GameDataView.currentData;
                if(battleInfo != null) {
                    EventReporter.reportDataEntryShow(
                            battleInfo.scheduleId,
                            AppConfig.getUserInfo().openId,
                            AppConfig.isLandscape
                    );
                }
            }
        } else {
            // The small-screen layout ignores gameDataEnabled and always hides the entry.
            gameDataView.setVisibility(View.GONE);
            topBar.setPadding(0, DensityUtils.dp2px(activity, 12), 0, DensityUtils.dp2px(activity, 6));
            topBar.setBackground(null);
            onlineNumText.setTextColor(activity.getResources().getColor(R.color.tme_live_num_color));
            onlineNumIcon.setLocalUri(R.string.player_icon_pcu_small_screen);
        }
    }

    /**
     * Changes the container's existing RelativeLayout params in place: zero margins in full
     * screen, dimension-resource margins otherwise.
     */
    public final void setPlayerMargins(boolean fullscreen) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) playContainer.getLayoutParams();
        if (fullscreen) {
            params.setMargins(0, 0, 0, 0);
        } else {
            // With no activity both margins fall back to 0.
            int topMargin = (int) (activity != null ? activity.getResources().getDimension(R.dimen.tme_player_margin_top) : 0);
            int bottomMargin = (int) (activity != null ? activity.getResources().getDimension(R.dimen.tme_player_margin_bottom) : 0);
            params.setMargins(0, topMargin, 0, bottomMargin);
        }
    }

    /**
     * Last value passed to applyFullScreenLayout.
     */
    public boolean isZoomed = false;

    /**
     * False while an opaque H5 dialog covers the room; the entry list stays hidden until it closes.
     */
    public boolean showAllowed = true;

    /**
     * Shows the whole entry list no matter which slots hold anything, unlike
     * entry_list_show_state_changed, which needs a visible slot.
     */
    public final void showEntries() {
        if (entryListHolder != null && entryListHolder.paddedView != null) {
            entryListHolder.paddedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the list keeps its place in the parent.
     */
    public final void hideEntries() {
        if (entryListHolder != null && entryListHolder.paddedView != null) {
            entryListHolder.paddedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False while the schedule's scoreboard dialog covers the room: refresh() then pauses and hides
     * the player, and brings it back once visible again.
     */
    public boolean visible = true;

    /**
     * Goes through the normal onResume and onPause paths, so the enabled check in onResume also
     * applies when the dialog closes.
     */
    public final void refresh() {
        if (playContainer != null) {
            playContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (visible) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public int getLayoutId() {
        // Layout whose ids attachView looks up.
        return R.layout.tme_live_shatter;
    }

    /**
     * Teardown runs in this order: player, danmaku, reward, H5 and red packet entries, then
     * process-wide state (the needLoadRoomData flag, HelloScheduler, TimerManager,
     * EmojiResourceManager and cached config data). Because the singletons are reset, a later
     * screen depends on its own init to start the timer again.
     */
    @Override
    public void onPreDestroy() {
        if (playerWrapper != null) {
            TMEPlayer player = playerWrapper.player;
            if (player != null) {
                // The log and control callbacks are cleared before pause, stop and release, so
                // anything raised while releasing finds no listener.
                player.setVideoLogCallback(null);
                player.setVideoControlCallback(null);
                player.pause();
                player.stop();
                player.release();
            }
            // The wrapper's play state goes back to Unknown and the field is nulled, so later
            // onPause or onResume calls skip player work.
            playerWrapper.playInfo = null;
            playerWrapper.sessionId = null;
            playerWrapper.needRefresh = false;
            playerWrapper.pendingFlag = false;
            playerWrapper.pausedState = TMEPlayerState.Unknown;
            playerWrapper.playerState = TMEPlayerState.Unknown;
            playerWrapper = null;
        }
        if (roomViews != null) {
            DanmuView danmuView = roomViews.danmuView;
            if (danmuView != null) {
                DanmakuSurfaceView danmakuView = danmuView.danmakuView;
                if (danmakuView != null) {
                    // Runs under the surface view's monitor, so other code synchronizing on the
                    // same object cannot interleave with this step.
                    synchronized (danmakuView) {
                        danmakuView.h();
                        LinkedList<Long> drawTimes = danmakuView.m;
                        if (drawTimes != null) {
                            drawTimes.clear();
                        }
                    }
                }
            }
            // Marks the controller stopped and removes its pending refreshTask from the main
            // handler so it does not run after teardown.
            roomViews.running = false;
            MainHandler.getInstance().getHandler().removeCallbacks(roomViews.refreshTask);
        }
        if (rewardEnterView != null) {
            rewardEnterView.dismiss();
        }
        if (h5EntryView != null) {
            h5EntryView.attached = true;
            h5EntryView.removeAllViews();
            Dialog dialog = h5EntryView.dialog;
            // Dismisses the H5 dialog only when it is showing.
            if (dialog != null && dialog.isShowing()) {
                h5EntryView.dialog.dismiss();
            }
        }
        // Resets the entry view, marks the repository released and cancels and drops the animator
        // set. If a view was mounted, the registered callback is told it was removed, so its slot
        // can be emptied, before every reference is cleared.
        if (redPacketEntry != null) {
            PacketEntryView entryView = redPacketEntry.entryView;
            if (entryView != null) {
                entryView.reset();
            }
            RedPacketEntryRepository entryRequest = redPacketEntry.animState;
            if (entryRequest != null) {
                entryRequest.isReleased = true;
            }
            PacketAnimator animator = redPacketEntry.animParams;
            if (animator != null) {
                AnimatorSet animatorSet = animator.animatorSet;
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                animator.animatorSet = null;
            }
            redPacketEntry.pendingPacket = null;
            if (redPacketEntry.rootView != null) {
                PacketEntryView mountedView = redPacketEntry.entryView;
                if (mountedView != null) {
                    RedPacketEntry.ShowStateCallback callback = redPacketEntry.externalCallback;
                    if (callback != null) {
                        callback.onEntryRemoved(mountedView);
                    }
                    redPacketEntry.entryView = null;
                }
            }
            redPacketEntry.rootView = null;
            redPacketEntry.mountPending = false;
        }
        // Keeps a later init from posting loadRoomData.
        AppConfig.getLiveData().needLoadRoomData = false;
        // The hello scheduler and the tick timer both stop here; init restarts the timer, and
        // updateLoginState restarts the scheduler.
        HelloScheduler.getInstance().stop();
        TimerManager.getInstance().cancel();

        // Release the emoji resources
        EmojiResourceManager emojiManager = EmojiResourceManager.getInstance();
        // The emoji manager's flags are cleared, and its list and bitmap cache are emptied and
        // nulled. Pending handler messages are removed before the handler thread stops, so none of
        // them run afterwards.
        emojiManager.downloading = false;
        emojiManager.requesting = false;
        List<RankedItem> emojiList = emojiManager.downloadedEmojis;
        if (emojiList != null) {
            emojiList.clear();
            emojiManager.downloadedEmojis = null;
        }
        // removeCallbacksAndMessages(null) removes every pending callback and message on that
        // handler.
        Handler handler = emojiManager.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        emojiManager.stopHandlerThread();
        emojiManager.handler = null;
        HashMap<String, Bitmap> bitmapCache = emojiManager.bitmapCache;
        if (bitmapCache != null) {
            bitmapCache.clear();
            emojiManager.bitmapCache = null;
        }
        // The cached config data is emptied and dropped.
        if (AppConfig.getConfig().cachedData != null) {
            AppConfig.getConfig().cachedData.clear();
            AppConfig.getConfig().cachedData = null;
        }
    }


    /**
     * Marks the player pending, pauses a prepared danmaku engine and freezes the reward countdown;
     * onResume reverses each step.
     */
    @Override
    public void onPause() {
        if (playerWrapper != null) {
            // While pendingFlag is set, updateQualityList defers playback instead of playing, so a
            // stream list that arrives while paused does not start video.
            playerWrapper.pendingFlag = true;
            playerWrapper.onAttached();
        }
        if (roomViews != null) {
            DanmuView danmuView = roomViews.danmuView;
            if (danmuView != null) {
                DanmakuSurfaceView danmakuView = danmuView.danmakuView;
                if (danmakuView != null) {
                    DanmakuEngine handler = danmakuView.d;
                    // The engine is touched only once prepared; before that the danmaku view is
                    // left alone.
                    if (handler != null && handler.prepared) {
                        if (handler != null) {
                            handler.removeMessages(3);
                            // Time is synced to the monotonic elapsedRealtime clock only when the
                            // engine has syncing turned on.
                            if (handler.syncTimeEnabled) {
                                handler.syncTime(SystemClock.elapsedRealtime());
                            }
                            handler.sendEmptyMessage(7);
                        }
                        // The danmaku surface is cleared after the engine messages are queued.
                        danmuView.danmakuView.clear();
                    }
                }
            }
        }
        if (rewardEnterView != null) {
            RewardEnterView.CountTask countTask = rewardEnterView.countTask;
            if (countTask != null) {
                // The reward countdown skips ticks while paused.
                countTask.paused = true;
            }
        }
    }

    /**
     * Does nothing for the player or danmaku unless enabled is set (by setEnabled or by the red
     * packet onRefreshed callback); the reward countdown resumes either way.
     */
    @Override
    public void onResume() {
        if (playerWrapper != null && enabled) {
            playerWrapper.pendingFlag = false;
            // -1 acts as a marker that is kept; any other value is reset to now, so a start time
            // of 1000 becomes the current wall-clock time.
            if (playerWrapper.playStartTime != -1L) {
                playerWrapper.playStartTime = System.currentTimeMillis();
            }
            // A player never started but holding stream info starts fresh. A cover-only room has
            // had playInfo cleared by applyPlayMode, so it does not start here.
            if (playerWrapper.playerState == TMEPlayerState.Unknown && playerWrapper.playInfo != null) {
                playerWrapper.startPlayer();
            } else {
                TMEPlayerState pausedState = playerWrapper.pausedState;
                // Resumes only if the player was preparing, prepared or playing when paused; other
                // paused states stay stopped.
                if (pausedState == TMEPlayerState.Preparing || pausedState == TMEPlayerState.Prepared
                        || pausedState == TMEPlayerState.Playing) {
                    playerWrapper.scheduleResume();
                }
            }
        }
        if (roomViews != null && enabled) {
            DanmuView danmuView = roomViews.danmuView;
            if (danmuView != null) {
                DanmakuSurfaceView danmakuView = danmuView.danmakuView;
                if (danmakuView != null) {
                    DanmakuEngine handler = danmakuView.d;
                    if (handler != null && handler.prepared && (handler != null ? handler.paused : false)) {
                        if (handler != null && handler.prepared) {
                            handler.resume();
                        } else if (handler == null) {
                            danmakuView.h();
                            danmakuView.g();
                        }
                    }
                }
            }
        }
        // Counterpart of onPause's countdown pause; it does not depend on enabled.
        if (rewardEnterView != null) {
            RewardEnterView.CountTask countTask = rewardEnterView.countTask;
            if (countTask != null) {
                countTask.paused = false;
            }
        }
    }

    /**
     * Subscribes to eventTopics, gives the room controller its callback, may schedule a room-list
     * load, and restarts the shared tick timer.
     */
    @Override
    public void init() {
        subscribe(eventTopics);
        if (roomViews != null) {
            roomViews.roomCallback = danmuListener;
        }

        // Posted to the main handler rather than called, so loading begins after the current
        // message finishes.
        if (AppConfig.getLiveData().needLoadRoomData) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    loadRoomData();
                }
            });
        }

        // Restart the periodic timer task
        TimerManager timerManager = TimerManager.getInstance();
        // Cancelling first keeps a second init from scheduling on top of a running schedule; the
        // tick count and start time are then reset.
        timerManager.cancel();
        timerManager.count = 0;
        timerManager.startTime = TimeUtil.formatTime(0L);
        // The timer and task are built only when missing, and the existing ones are reused
        // otherwise.
        if (timerManager.timer == null) {
            timerManager.timer = new Timer();
        }
        if (timerManager.task == null) {
            timerManager.task = timerManager.new TickTask();
        }
        // java.util.Timer.schedule with a period is fixed-delay: the first run comes after one
        // period, and each later run comes one period after the previous one.
        timerManager.timer.schedule(timerManager.task, timerManager.period, timerManager.period);
    }

    /**
     * Dispatches each subscribed topic. firstLogin, defaultRoomId and defaultNum are the defaults
     * used by the connLogin and updateRoomOnlineNum cases.
     */
    @Override
    public void handleEvent(String topic, Object object) {
        TmeLog.info(tag, "topic:" + topic + ",event:" + object);
        boolean firstLogin = true;
        String defaultRoomId = "";
        long defaultNum = 0;
        switch (topic) {
            case "httpAuth":
                // Loads only while no tabs exist, and clears loadingRoom first so an earlier
                // unfinished request cannot block the retry.
                if (itemList.size() <= 0) {
                    loadingRoom = false;
                    loadRoomData();

                    break;
                }
                break;
            case "operationLiveMsg":
                OperationBean operationLiveBean = (OperationBean) object;

                String roomId = operationLiveBean.roomId;
                // Notices for rooms other than the current one are ignored.
                if (roomId != null && currentRoom != null && roomId.equals(currentRoom.roomId)) {
                    String msgId = operationLiveBean.msgId;
                    // The last shown message id is stored in preferences, so the same notice is
                    // not shown again, even after restarting. With no stored id the empty default
                    // never matches, so the first notice shows.
                    String lastMsgId = PrefsUtil.getString2(ConfigKeys.buildKey("operation_live_notice"), "");
                    if (lastMsgId == null || !lastMsgId.equals(msgId)) {
                        if (noticeText != null) {
                            noticeLayout.setVisibility(View.VISIBLE);
                            PrefsUtil.putString2(ConfigKeys.buildKey("operation_live_notice"), operationLiveBean.msgId);
                            noticeText.setText(operationLiveBean.msgContent);
                            noticeText.removeCallbacks(hideNoticeTask);
                            // Hides the notice after operationLiveMsg.duration milliseconds;
                            // postDelayed takes milliseconds.
                            noticeText.postDelayed(hideNoticeTask, operationLiveBean.duration);
                        }
                    }
                }
                break;
            case "noSendChatMsg":
                String hint = object.toString();
                if (roomViews != null) {
                    roomViews.showTip(hint);
                }
                break;
            case "receiverChatMsg":
                // Keeps only ChatMsgBean entries; with none, nothing changes and any tip text
                // stays.
                LinkedList<ChatMsgBean> chatMsgs = (LinkedList<ChatMsgBean>) CollectionUtil.filterInstances(object, ChatMsgBean.class);
                if (chatMsgs.isEmpty()) {
                    break;
                }

                // The first real messages clear the chat tip.
                if (roomViews != null && roomViews.tipText != null)
                    roomViews.tipText.setText("");
                if (roomViews != null && roomViews.danmuView != null) {
                    for (ChatMsgBean chatMsg : chatMsgs) {
                        DanmuView danmuView = roomViews.danmuView;
                        DanmakuItemFactory factory = danmuView.danmakuContext.factory;
                        DanmakuItem item = factory.createDanmaku(1, factory.displayConfig);
                        // Items the factory cannot create are skipped.
                        if (item == null) {
                            continue;
                        }
                        String content = chatMsg.content;
                        // A message needs content or danmuText; danmuText is used as is, otherwise
                        // the trimmed content.
                        if (content == null && chatMsg.danmuText == null) {
                            continue;
                        }
                        item.live = true;
                        // Doubled size stays on screen 9500 ms, normal size 7000 ms.
                        long duration = danmuView.doubleSize ? 9500L : 7000L;
                        item.duration = new DanmakuDuration(duration);
                        item.alpha = danmuView.alpha;
                        CharSequence text = chatMsg.danmuText;
                        if (text == null) {
                            text = content.trim();
                        }
                        item.text = text;
                        item.userData = chatMsg.extra;
                        item.textColor = 15204352;
                        item.textSize = danmuView.size;
                        if (chatMsg.isSelf) {
                            // Own messages are drawn with a bordered background
                            item.borderType = 1;
                            // Colours are scaled by the view's alpha over 255: an alpha of 255
                            // keeps them opaque, 128 gives about half.
                            item.backgroundColor = DensityUtils.colorWithAlpha(danmuView.alpha / 255.0F, -872415232);
                            item.borderColor = DensityUtils.colorWithAlpha(danmuView.alpha / 255.0F, -15770);
                            item.paddingHorizontal = DensityUtils.dp2px(danmuView.context, 6.0F);
                            item.paddingVertical = DensityUtils.dp2px(danmuView.context, 4.0F);
                            item.cornerRadius = 8;
                            // Own messages that come with prebuilt danmuText get a transparent
                            // background and border but keep the padding and rounded corners.
                            if (chatMsg.danmuText != null) {
                                item.backgroundColor = Color.parseColor("#00000000");
                                item.borderColor = Color.parseColor("#00000000");
                            }
                        } else {
                            item.borderType = 0;
                        }
                        // Scheduled 100 ms after the surface view's current time.
                        item.time = danmuView.danmakuView.getCurrentTime() + 100L;
                        DanmakuEngine handler = danmuView.danmakuView.d;
                        if (handler != null) {
                            DanmakuRenderer renderer = handler.renderer;
                            // The item is added only when the engine and its renderer exist, and
                            // each add is followed by a message to the engine.
                            if (renderer != null) {
                                item.timer = handler.timerHolder.timer;
                                item.flags = handler.configFlags;
                                renderer.addDanmaku(item);
                                handler.obtainMessage(11).sendToTarget();
                            }
                        }
                    }
                }
                break;
            case "enterLiveConfigRefresh":
                // The room may be built before the config arrives; a saved choice still comes first.
                if (roomViews != null) {
                    roomViews.showSavedDanmu();
                }
                // Adds the reward entry to the left slot only when the reward switch is open and
                // the parent is a FrameLayout; it starts hidden.
                if (AppConfig.getConfig().rewardSwitchOpen && rootView.getParent() instanceof FrameLayout) {
                    FrameLayout parent = (FrameLayout) rootView.getParent();

                    rewardEnterView = new RewardEnterView(parent.getContext());

                    ScheduleRowHolder srh = entryListHolder;
                    srh.copyRightPadding(rootView);
                    srh.leftFrame.setVisibility(View.VISIBLE);

                    FrameLayout rewardFrame = srh.leftFrame;
                    // The slot is resized to wrap content on both axes when it has layout params.
                    android.widget.LinearLayout.LayoutParams layoutParams =
                            (android.widget.LinearLayout.LayoutParams) rewardFrame.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = -2;
                        layoutParams.height = -2;
                    }
                    rewardFrame.addView(rewardEnterView, -2, -2);
                    // Stays hidden until updateReward(true) calls showEntry.
                    setRewardVisible(false);
                }
                if (AppConfig.getConfig().h5EntryEnabled) {
                    // The H5 entry is not created when a red packet entry is already mounted or
                    // the parent is not a FrameLayout; break leaves the case.
                    if (redPacketEntry != null && redPacketEntry.isEntryMounted() || !(rootView.getParent() instanceof FrameLayout)) {
                        break;
                    }
                    h5EntryView = new H5EntryView(rootView.getContext());
                    h5EntryView.setShowStateCallback(new ShatterShowCallback(LiveShatterView.this));
                    h5EntryView.setOnEntryStateCallback(new ShatterEntryCallback(LiveShatterView.this));
                    // Created with attached false; onPreDestroy sets it to true.
                    h5EntryView.attached = false;
                    H5EntryView.requestEntry(new H5EntryDataListener(h5EntryView));

                    ScheduleRowHolder srh = entryListHolder;
                    srh.copyRightPadding(rootView);
                    srh.rightFrame.setVisibility(View.VISIBLE);
                    srh.rightFrame.addView(h5EntryView, -2, -2);
                    // Hidden until updateReward(true) calls refresh on it.
                    setH5EntryVisible(false);
                }
                break;
            case "redPacketMsg":
                try {
                    // The animation is told whether the chat room tab is selected. Any exception
                    // is logged and swallowed, so a bad packet cannot break the event dispatch.
                    if (redPacketEntry != null && sideBarHolder != null && object instanceof RedPacketBean) {
                        boolean visible = sideBarHolder.isTabSelected(R.string.tme_chat_room);

                        redPacketEntry.playRedPacketAnim(rootView, (RedPacketBean) object, visible, redPacketCallback);
                    }
                } catch (Throwable e) {
                    TmeLog.info(tag, e.getLocalizedMessage());
                }
                break;
            case "showTipOnVideoCenter":
                // tipsVisible picks one of two centred tips: a full-width one tagged
                // tme_video_toast_big, or a smaller wrap-content one tagged tme_video_toast. Each
                // is created once, found again by its tag, and hidden 3000 ms after the latest
                // tip.
                if (toastHolder != null && object != null && object instanceof VideoTipsBean) {
                    RelativeLayout parentView = rootView.findViewById(R.id.liveContainer);

                    VideoTipsBean tipsInfo = (VideoTipsBean) object;
                    String tips = tipsInfo.tips;
                    if (tipsInfo.tipsVisible) {
                        Context context = parentView.getContext();

                        // Finding the tagged view means it already exists and is reused rather
                        // than added again.
                        TextView view = parentView.findViewWithTag("tme_video_toast_big");
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view = new TextView(context);

                            int padding = DensityUtils.dp2px(context, 16.0f);
                            ImageLoaderUtil.setBackgroundResource(R.string.bg_reward_receiver_success, view);
                            // Gravity 17 is Gravity.CENTER, and rule 13 is
                            // RelativeLayout.CENTER_IN_PARENT.
                            view.setGravity(17);
                            view.setSingleLine();
                            view.setPadding(0, padding, 0, padding);
                            view.setTextSize(13.0f);

                            view.setTextColor(context.getResources().getColor(R.color.tme_live_toast_color));


                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -2);
                            rlp.addRule(13);
                            view.setTag("tme_video_toast_big");
                            parentView.addView(view, rlp);
                            // The hide runnable is made only together with the view, so later tips
                            // reuse the one bound to it.
                            toastHolder.showAction = new HideTipRunnable(toastHolder, view);
                        }

                        view.setText(tips);
                        if (toastHolder.showAction != null) {
                            // Removing and reposting restarts the 3 s timer, so each new tip gets
                            // its full display time.
                            view.removeCallbacks(toastHolder.showAction);
                            view.postDelayed(toastHolder.showAction, 3000);
                        }
                    } else {
                        Context context = parentView.getContext();
                        TextView view = parentView.findViewWithTag("tme_video_toast");
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view = new TextView(context);

                            int paddingH = DensityUtils.dp2px(context, 10.0f);
                            int paddingV = DensityUtils.dp2px(context, 5.0f);
                            ImageLoaderUtil.setBackgroundResource(R.string.chat_background_message, view);
                            view.setGravity(17);
                            view.setPadding(paddingH, paddingV, paddingH, paddingV);
                            view.setTextSize(11.0f);

                            view.setTextColor(context.getResources().getColor(R.color.tme_live_label_color));


                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
                            rlp.addRule(13);
                            view.setTag("tme_video_toast");
                            parentView.addView(view, rlp);
                            toastHolder.hideAction = new HideViewRunnable(toastHolder, view);
                        }

                        view.setText(tips);
                        if (toastHolder.hideAction != null) {
                            view.removeCallbacks(toastHolder.hideAction);
                            view.postDelayed(toastHolder.hideAction, 3000);
                        }
                    }
                }
                break;
            case "netStateChange":
                // Only rooms in stream mode (showType 1) react. Type 3 warns and calls onAttached,
                // and type 1 refreshes only while playing. Type 2 starts or refreshes playback, or
                // defers it when needRefresh is set, depending on whether the last stream setup
                // saw a mobile network. Other values do nothing.
                if (playerWrapper != null && currentRoom != null && currentRoom.showType == 1) {
                    int netType = (Integer) object;
                    if (!playerWrapper.isReleased() && playerWrapper.player != null) {
                        TmeLog.info("LivePlayerWrapper",
                                LogBuilder.begin("netStateChange oldType=").append(playerWrapper.netState)
                                        .append(" newType=").append(netType).toString());
                        playerWrapper.netState = netType;
                        // 3: no network, 1: mobile network
                        if (netType == 3) {
                            playerWrapper.showWarning(R.string.tme_no_network_warn);
                            playerWrapper.onAttached();
                        } else if (netType != 1) {
                            if (netType == 2) {
                                if (playerWrapper.mobileNet) {
                                    if (!playerWrapper.needRefresh) {
                                        playerWrapper.startPlayer();
                                    } else {
                                        playerWrapper.deferPlay();
                                    }
                                } else if (!playerWrapper.needRefresh) {
                                    playerWrapper.refreshPlay();
                                } else {
                                    playerWrapper.deferPlay();
                                }
                            }
                        } else if (playerWrapper.isPlaying()) {
                            playerWrapper.refreshPlay();
                        }
                    }
                }
                // The tick task's last state is reset on every network change, even when the
                // player branch was skipped.
                TimerManager.TickTask tickTask = TimerManager.getInstance().task;
                if (tickTask != null) {
                    tickTask.lastState = "";
                }
                break;
            case "connLogin":
                // The count grows even with no current room, so a first login that arrives before
                // any room loads is spent, and every later one is handled as a re-login.
                loginCount++;
                if (currentRoom != null) {
                    if (loginCount != 1) {
                        firstLogin = false;
                    }

                    updateLoginState(firstLogin, currentRoom.roomId);
                }
                break;
            case "updateRoomOnlineNum":
                RoomOnlineNumMsg roomOnlineNumMsg = (RoomOnlineNumMsg) object;

                String notifyRoomId = roomOnlineNumMsg.roomid;
                // A missing room id falls back to defaultRoomId's initial value, and a missing count
                // is shown as 0.
                if (notifyRoomId == null) notifyRoomId = defaultRoomId;

                Long onlineCount = roomOnlineNumMsg.real_online_num;
                if (onlineCount == null) onlineCount = defaultNum;

                // Counts for other rooms are ignored; an id missing from the message falls back to
                // defaultRoomId, which the current room's id has to equal to match.
                if (currentRoom != null && currentRoom.roomId.equals(notifyRoomId)) {
                    // Example: 1234567 is shown as "1,234,567".
                    setOnlineNum(onlineCount.longValue());
                }
                break;
            case "updateRoomInfo":
                bindRoom((RoomInfoBean.RoomInfo) object, false);
                break;
            case "loadRoomDataEvent":
                loadRoomData();
                break;
            case "updateReward":
                // One flag shows or hides the reward, H5 and red packet entries together. With no
                // red packet entry the handler returns after the first two.
                boolean visible = (Boolean) object;
                setRewardVisible(visible);
                setH5EntryVisible(visible);
                if (redPacketEntry == null) {
                    return;
                }
                if (visible) {
                    redPacketEntry.refresh();
                    break;
                } else {
                    redPacketEntry.hideEntry();
                }
                break;
            case "emojListChanged":
                if (roomViews != null && object != null) {
                    HotEmojView emojView = roomViews.emojView;
                    if (emojView != null) {
                        emojView.setEmojList((List) object);
                    }
                }
                break;
            case "entry_list_show_state_changed":
                // Hiding is unconditional. Showing needs at least one slot to be VISIBLE (value
                // 0); if all three slots are hidden, the list keeps its current state.
                boolean showEntryList = (Boolean) object;
                ScheduleRowHolder srh2 = this.entryListHolder;
                if (srh2 == null || srh2.paddedView == null) {
                    return;
                }
                if (!showEntryList) {
                    srh2.paddedView.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    FrameLayout rewardFrame = srh2.leftFrame;
                    // Checked in order reward, H5, red packet; the first visible slot is enough.
                    if (rewardFrame == null || rewardFrame.getVisibility() != 0) {
                        FrameLayout frameLayout = srh2.rightFrame;
                        if (frameLayout == null || frameLayout.getVisibility() != 0) {
                            LinearLayout linearLayout2 = srh2.contentLayout;
                            if (linearLayout2 == null || linearLayout2.getVisibility() != 0) {
                                return;
                            }
                        }
                    }
                    srh2.paddedView.setVisibility(View.VISIBLE);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread through bindRoom. It sets the title, count and a label for room types
     * 1, 2 and 4; any other type keeps the previous label. It then applies the play mode and, on a
     * room change, enters the room before recording it as current.
     */
    private void applyRoomInfo(RoomInfoBean.RoomInfo roomInfo, boolean showMsg) {
        titleText.setText(roomInfo.title);
        setOnlineNum(roomInfo.onlineNum);
        if (roomInfo.roomType == 1) {
            liveLabelText.setText(R.string.tme_live);
            liveLabelText.setTextColor(activity.getResources().getColor(R.color.tme_live_label_color));
            liveLabelIcon.setLocalUri(R.string.player_label_live);
        } else if (roomInfo.roomType == 2) {
            liveLabelText.setText(R.string.tme_replay);
            liveLabelText.setTextColor(activity.getResources().getColor(R.color.tme_replay_label_color));
            liveLabelIcon.setLocalUri(R.string.player_label_replay);
        } else if (roomInfo.roomType == 4) {
            liveLabelText.setText(R.string.tme_not_broadcast);
            liveLabelText.setTextColor(activity.getResources().getColor(R.color.tme_null_video_label_color));
            liveLabelIcon.setLocalUri(R.string.player_label_noVideo);
        }

        // The label is fitted to its space after its text changes.
        TextViewUtil.shrinkTextToFit(liveLabelText, 96, DensityUtils.dp2px(activity, 5.0f));

        applyPlayMode(roomInfo);

        // Compared before currentRoom is replaced; assigning it first would make every room look
        // unchanged.
        if (currentRoom == null || !currentRoom.roomId.equals(roomInfo.roomId)) {
            AppInitializer.enterRoom(roomInfo.roomId);
            if (playerWrapper != null) {
                // EnterRoomLoadTime counts from here to the room's first Playing state
                playerWrapper.enterRoomTime = System.currentTimeMillis();
            }

            updateLoginState(showMsg, roomInfo.roomId);
            AppInitializer.onRoomEntered();
        }
        // Both this view and AppConfig keep the same current room.
        currentRoom = roomInfo;
        AppConfig.currentRoom = roomInfo;

        // 更新战报状态
        if (sideBarHolder != null && AppConfig.getConfig().gameDataEnabled) {
            GameDataView.loadBattleStatus(currentRoom.roomId);
        }
    }

    /**
     * showType 2 shows a cover image instead of video: it stops the player, clears playInfo, hides
     * the video container, shows the lazily built cover view, loads the cover unless the same URL
     * is already up, and hides the quality controls. showType 1 hides those controls when the
     * player is disabled, or else loads the stream list with updateQualityList as the callback.
     * Other types do nothing.
     */
    public final void applyPlayMode(RoomInfoBean.RoomInfo roomInfo) {
        if (roomInfo.showType == 2) {
            LivePlayerWrapper wrapper = playerWrapper;
            // The labelled block lets the same-cover case skip loading yet still hide the quality
            // controls below.
            showCover:
            {
                if (wrapper != null) {
                    String imageUrl = roomInfo.imageUrl;
                    TMEPlayer player = wrapper.player;
                    if (player != null) {
                        player.stop();
                    }
                    wrapper.playerState = TMEPlayerState.Unknown;
                    wrapper.playInfo = null;
                    wrapper.ignoreMobileNet = false;
                    FrameLayout videoContainer = wrapper.playerContainer;
                    if (videoContainer != null) {
                        videoContainer.setVisibility(View.INVISIBLE);
                    }
                    wrapper.resetView();
                    // The cover view is created once, laid over the bottom layer, and the no-video
                    // tip is posted on creation.
                    if (wrapper.stateIcon == null) {
                        wrapper.stateIcon = new ImageView(wrapper.context);
                        wrapper.stateIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                        params.gravity = 17;
                        wrapper.stateIcon.setBackgroundColor(-16777216);
                        FrameLayout rootContainer = wrapper.bottomLayer;
                        if (rootContainer != null) {
                            rootContainer.addView(wrapper.stateIcon, params);
                        }
                        Context context = wrapper.context;
                        if (context != null) {
                            VideoTipsBean tipsBean = new VideoTipsBean(context, R.string.tme_no_video_warn, true);
                            EventBus.getInstance().post("showTipOnVideoCenter", tipsBean);
                        }
                    }
                    ImageView coverView = wrapper.stateIcon;
                    if (coverView != null) {
                        // A cover hidden by updateQualityList gets the tip again; a new view is
                        // VISIBLE, so it goes to the URL check and does not post a second tip.
                        if (coverView.getVisibility() == View.GONE) {
                            Context context = wrapper.context;
                            if (context != null) {
                                VideoTipsBean tipsBean = new VideoTipsBean(context, R.string.tme_no_video_warn, true);
                                EventBus.getInstance().post("showTipOnVideoCenter", tipsBean);
                            }
                        } else {
                            // The same cover is already shown
                            String lastCover = wrapper.coverUrl;
                            if (lastCover != null && lastCover.equals(imageUrl)) {
                                break showCover;
                            }
                        }
                        wrapper.stateIcon.setVisibility(View.VISIBLE);
                        long startTime = System.currentTimeMillis();
                        // An empty URL is reported through reportDiagram instead of being loaded.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            wrapper.coverUrl = imageUrl;
                            ImageFetcher.ImageLoadOptions options = new ImageFetcher.ImageLoadOptions(Integer.MAX_VALUE, true, true);
                            ImageFetcher fetcher = ImageFetcher.getInstance();
                            ImageView targetView = wrapper.stateIcon;
                            RoomIdCallback listener = new RoomIdCallback(wrapper, startTime, imageUrl);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageRequest request = new ImageRequest(fetcher.context, Uri.parse(imageUrl),
                                        options.withCallback ? new LoadCallbackWrapper(fetcher, listener, options) : null);
                                try {
                                    // A load that throws is only printed, so the quality controls
                                    // are still hidden.
                                    fetcher.load(imageUrl, new ImageViewTarget(targetView), null, request, null);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            wrapper.reportDiagram(startTime, "", -2);
                        }
                    }
                }
            }
            // The cover path always hides the quality icon and bar.
            if (roomViews != null) {
                final ImageView qualityIcon = roomViews.qualityIcon;
                if (qualityIcon != null) {
                    qualityIcon.setVisibility(View.INVISIBLE);
                }

                LinearLayout layout = roomViews.qualityBar;
                if (layout != null) {
                    layout.setVisibility(View.INVISIBLE);
                }
            }
        } else if (roomInfo.showType == 1) {
            // With the player disabled, stream rooms load no stream list and only hide the quality
            // controls.
            if (AppConfig.getConfig().playerDisable) {
                if (roomViews != null) {
                    ImageView imageView = roomViews.qualityIcon;
                    if (imageView != null) {
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    LinearLayout aLayout = roomViews.qualityBar;
                    if (aLayout != null) {
                        aLayout.setVisibility(View.INVISIBLE);
                    }
                }


            } else {
                AppInitializer.loadStreamList(roomInfo, LiveShatterView.this::updateQualityList);
            }

        }
    }

    /**
     * Can be called off the UI thread: the view work is posted, and the emoji resource load is
     * started on every call. It then tries once to mount the red packet entry: when not mounted
     * and no mount is pending it marks one pending and fetches a valid packet; otherwise it only
     * logs.
     */
    public final void bindRoom(RoomInfoBean.RoomInfo roomInfo, boolean showMsg) {
        postToUiThread(() -> applyRoomInfo(roomInfo, showMsg));
        EmojiResourceManager.getInstance().loadEmojResource();

        // Mounting needs the red packet switch open and the entry's repository and root view
        // present.
        if (redPacketEntry != null && AppConfig.getConfig().redPacketSwitchOpen) {
            RedPacketEntry entry = redPacketEntry;
            RedPacketEntry.ShowStateCallback callback = redPacketCallback;
            if (entry.animState != null && entry.rootView != null) {
                String message;
                if (entry.isEntryMounted()) {
                    message = "alreadyMount entry view";
                } else {
                    if (!entry.mountPending) {
                        entry.mountPending = true;
                        entry.animState.fetchValidRedPacket(new EntryMountCallback(entry, callback));
                        return;
                    }
                    message = "tryMountEntryAlreadyDone";
                }
                TmeLog.info("RedPacketEntry", message);
            }
        }
    }

    /**
     * Does nothing without an auth key. A real login starts the scheduler once per instance. Any
     * other call stops and restarts it for the room, e.g. after a room switch or a second
     * connLogin.
     */
    public final void updateLoginState(boolean hasRealLogin, String roomId) {
        if (TokenStore.getInstance().authKey == null) {
            return;
        }
        if (hasRealLogin && !loginShown) {
            loginShown = true;
            HelloScheduler.getInstance().start(roomId);
        }

        // A second call with true after loginShown is set changes nothing.
        if (!hasRealLogin) {
            HelloScheduler.getInstance().stop();
            HelloScheduler.getInstance().start(roomId);
        }
    }


    /**
     * Callback of loadStreamList. A null selection changes nothing. With a player present it hides
     * the cover (remembering it was showing as needRefresh), shows the video container and records
     * the stream and network type. It then warns about mobile data, plays the new address, or
     * defers. Finally it fills the quality controls.
     */
    private void updateQualityList(List qualityList, Object selectedItem) {
        if (selectedItem != null) {
            LivePlayerWrapper wrapper = playerWrapper;
            if (wrapper != null) {
                RoomInfoBean.StreamInfo streamInfo = (RoomInfoBean.StreamInfo) selectedItem;
                if (wrapper.player != null) {
                    ImageView coverView = wrapper.stateIcon;
                    boolean mobileNet = true;
                    boolean coverShown;
                    if (coverView != null) {
                        coverShown = coverView.getVisibility() == View.VISIBLE;
                        wrapper.stateIcon.setVisibility(View.GONE);
                    } else {
                        coverShown = false;
                    }
                    FrameLayout videoContainer = wrapper.playerContainer;
                    if (videoContainer != null) {
                        videoContainer.setVisibility(View.VISIBLE);
                    }
                    RoomInfoBean.StreamInfo playInfo = wrapper.playInfo;
                    String lastStreamId;
                    String newStreamId;
                    boolean sameStream;
                    if (playInfo != null && (lastStreamId = playInfo.addr) != null
                            && (newStreamId = streamInfo.addr) != null && lastStreamId.equals(newStreamId)) {
                        sameStream = true;
                    } else {
                        sameStream = false;
                    }
                    wrapper.playInfo = streamInfo;
                    wrapper.needRefresh = coverShown;
                    // The type is stored in netState; only type 1 counts as mobile, and
                    // netStateChange later reads the saved mobileNet flag.
                    if ((wrapper.netState = NetworkUtils.getNetworkType(wrapper.context)) != 1) {
                        mobileNet = false;
                    }
                    wrapper.mobileNet = mobileNet;
                    // Example: coming from a cover room on a non-mobile network makes needRefresh
                    // true, so deferPlay runs instead of playUrl; the same address as before is
                    // not replayed either.
                    if (mobileNet && !wrapper.ignoreMobileNet) {
                        wrapper.showWarning(R.string.tme_mobile_net_warn);
                    } else if (!wrapper.needRefresh && !wrapper.pendingFlag) {
                        if (!sameStream) {
                            wrapper.playUrl(streamInfo.addr);
                        }
                    } else {
                        wrapper.deferPlay();
                    }
                }
            }
            if (roomViews != null) {
                ImageView qualityIcon = roomViews.qualityIcon;
                if (qualityIcon != null) {
                    qualityIcon.setVisibility(View.VISIBLE);
                }
                LinearLayout qualityBar = roomViews.qualityBar;
                if (qualityBar != null) {
                    qualityBar.setVisibility(View.VISIBLE);
                }
                RoomController controller = roomViews;
                RoomInfoBean.StreamInfo streamInfo = (RoomInfoBean.StreamInfo) selectedItem;
                TextView qualityText = controller.qualityText;
                if (qualityText != null) {
                    qualityText.setText(streamInfo.name);
                }
                PlayerQualitySetView qualityView = controller.qualityView;
                // The quality list is replaced wholesale and the adapter redrawn with the new
                // selection.
                qualityView.selectedQuality = streamInfo;
                qualityView.qualities.clear();
                qualityView.qualities.addAll(qualityList);
                qualityView.qualityAdapter.refresh();
            }
        }
    }

    /**
     * Locale.US with "%,d" always groups with commas: 12345 becomes "12,345" whatever the device
     * locale.
     */
    public final void setOnlineNum(long onlineNum) {
        onlineNumText.setText(String.format(Locale.US, "%,d", onlineNum));
    }

    /**
     * Showing goes through showEntry; hiding uses GONE.
     */
    public final void setRewardVisible(boolean reward) {
        if (rewardEnterView != null) {
            if (reward) {
                rewardEnterView.showEntry();
            } else {
                rewardEnterView.setVisibility(View.GONE);
            }
        }
    }

    public final void setH5EntryVisible(boolean visible) {
        if (h5EntryView != null) {
            if (visible) {
                h5EntryView.refresh();
            } else {
                h5EntryView.hide();
            }
        }
    }

    /**
     * The flag set here is the one onResume checks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Posts the side bar rebuild to the UI thread, since room lists may arrive on another thread.
     */
    public final void refreshSideBar() {
        postToUiThread(() -> populateSideBar());
    }

    /**
     * Requests the room list at most once at a time; onRoomListLoaded clears the guard.
     */
    public void loadRoomData() {
        if (loadingRoom) {
            return;
        }
        loadingRoom = true;
        AppInitializer.loadRoomList(LiveShatterView.this::onRoomListLoaded);
    }

    /**
     * The title bar module's view, or null when that module is not registered.
     */
    public final View getTitleBarView() {
        PageModule pageModule = getModuleManager().findModule(R.id.titlebar);
        return pageModule != null ? pageModule.view : null;
    }

    /**
     * Clears the load guard, then ignores the result if tabs already exist. It binds the first tab
     * that has rooms with showMsg true and rebuilds the side bar; for tabs [A with 0 rooms, B with
     * 2], B's first room is bound.
     */
    private void onRoomListLoaded(List roomList) {
        loadingRoom = false;
        if (itemList.size() > 0) {
            return;
        }
        // An empty result leaves itemList empty, so a later httpAuth or loadRoomDataEvent can load
        // again.
        if (roomList.size() > 0) {
            itemList.addAll(roomList);
            // Bind the first tab that has a room
            for (RoomInfoBean roomInfoBean : itemList) {
                if (roomInfoBean.rooms.size() > 0) {
                    bindRoom(roomInfoBean.rooms.get(0), true);
                    break;
                }
            }
            refreshSideBar();
            return;
        }
    }
}
