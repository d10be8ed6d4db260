/*
 * A two-state toggle image that flips on every finger lift and applies the new state to the live
 * room screen. The listener must be a RoomController. applyCheck branches on this view's own id:
 * the scale button changes the danmaku size and the full-screen layout, the play button pauses or
 * resumes the player, and the danmaku switch shows or hides danmaku and saves the choice. Calling
 * applyCheck with notify set to false changes only the image and the flag.
 */
package com.tencent.tme.live.framework.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.tme.live.aov.activities.TMELiveActivity;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.HotEmojView;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.danmu.DanmuView;
import com.tencent.tme.live.config.DanmuScaleController;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.matcher.DanmakuEngine;
import com.tencent.tme.live.matcher.DanmakuRenderer;
import com.tencent.tme.live.page.LivePageController;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.reward.RewardEnterView;
import com.tencent.tme.live.reward.operation.H5EntryView;
import com.tencent.tme.live.room.RoomController;
import com.tencent.tmes.live.redpacket.RedPacketEntry;

public class TMESwitchView extends TMEBaseImageView {

    public interface OnCheckChangeListener {
    }

    public OnCheckChangeListener listener;

    /**
     * Always consumes the event, so ImageView click handling never runs for this view.
     */
    @Override
    public boolean handleTouch(View view, MotionEvent ev) {
        onTouchByEvent(ev);
        return true;
    }

    private void onTouchByEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Flips relative to the current flag, so every lift toggles the state.
            setCheck(!active);
        }
    }

    public void setCheck(boolean active) {
        applyCheck(active, true);
    }

    /**
     * Does nothing when the state is unchanged. This keeps repeated calls from applying side
     * effects twice; for example, the text size would otherwise drift by 2 on each call.
     */
    public void applyCheck(boolean active, boolean notify) {
        if (this.active == active) {
            return;
        }

        // Reuses the stored URIs to switch the image and the state.
        applyUris(defaultUri, activeUri, active);

        if (listener != null && notify) {
            int viewId = getId();
            // The cast throws ClassCastException if the listener is not a RoomController.
            RoomController controller = (RoomController) listener;
            if (viewId == R.id.scale_btn) {
                if (controller.danmuView != null) {
                    // When active, the danmaku view is pushed down by the video top height;
                    // otherwise its top margin goes back to 0.
                    int topMargin = active ? (int) controller.context.getResources().getDimension(R.dimen.tme_video_top_height) : 0;
                    ((FrameLayout.LayoutParams) controller.danmuView.getLayoutParams()).topMargin = topMargin;
                    DanmuView danmuView = controller.danmuView;
                    danmuView.doubleSize = active;
                    if (danmuView.isShown()) {
                        DanmuScaleController scaleController = danmuView.danmakuContext;
                        int textSize;
                        // Active means a scale of 1.2 and text size +2; inactive means 1.0 and -2.
                        // For example, size 16 becomes 18 when switched on and 16 again when
                        // switched off. This happens only while danmuView is shown, but doubleSize
                        // is set either way.
                        if (active) {
                            scaleController.setScale(1.2F);
                            textSize = danmuView.size + 2;
                        } else {
                            scaleController.setScale(1.0F);
                            textSize = danmuView.size - 2;
                        }
                        danmuView.size = textSize;
                        DanmakuSurfaceView surfaceView = danmuView.danmakuView;
                        if (surfaceView != null) {
                            DanmakuEngine engine = surfaceView.d;
                            if (engine != null) {
                                DanmakuRenderer renderer = engine.renderer;
                                if (renderer != null) {
                                    // Forces a redraw with the new scale. Each object on the way
                                    // is null-checked, so a missing one just skips the refresh.
                                    renderer.refresh(true);
                                }
                            }
                        }
                    }
                }
                // The scale listener must be a LivePageController.FullScreenCallback; its
                // controller is the page that gets rearranged.
                RoomController.OnScaleListener scaleListener = controller.scaleListener;
                if (scaleListener != null) {
                    LivePageController page = ((LivePageController.FullScreenCallback) scaleListener).controller;
                    if (active) {
                        // 进入全屏
                        page.backgroundView.setImageResource(R.color.tme_black);
                        // Entering full screen hides the header, tab bar, menu and tab line, but
                        // leaves bottomView untouched.
                        page.headerView.setVisibility(View.GONE);
                        page.tabBar.setVisibility(View.GONE);
                        if (page.getMenuView() != null) {
                            page.getMenuView().setVisibility(View.GONE);
                        }
                        AppConfig.isLandscape = true;
                        page.adjustTopArea(true);
                        page.adjustBottomArea(true);
                        ((TMELiveActivity) page.context).findViewById(R.id.tab_line).setVisibility(View.GONE);
                        RewardEnterView rewardEnterView = page.rewardEnterView;
                        if (rewardEnterView != null) {
                            rewardEnterView.showEntry();
                        }
                        H5EntryView h5EntryView = page.h5EntryView;
                        if (h5EntryView != null) {
                            h5EntryView.refresh();
                        }
                        RedPacketEntry redPacketEntry = page.redPacketEntry;
                        if (redPacketEntry != null) {
                            redPacketEntry.refresh();
                        }
                        page.onFullScreenChanged(true);
                        // isFullScreen is later read by the play button branch to choose the
                        // report value.
                        controller.isFullScreen = true;
                        View fullScreenBar = controller.fullScreenBar;
                        if (fullScreenBar != null) {
                            fullScreenBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 退出全屏
                        page.backgroundView.setLocalUri(R.string.main_bg);
                        // Leaving full screen makes bottomView visible in addition to restoring
                        // the header and menu.
                        page.bottomView.setVisibility(View.VISIBLE);
                        page.headerView.setVisibility(View.VISIBLE);
                        if (page.getMenuView() != null) {
                            page.getMenuView().setVisibility(View.VISIBLE);
                        }
                        // The tab bar comes back only when there is more than one tab.
                        if (page.tabList.size() > 1) {
                            page.tabBar.setVisibility(View.VISIBLE);
                        }
                        AppConfig.isLandscape = false;
                        page.adjustTopArea(false);
                        page.adjustBottomArea(false);
                        ((TMELiveActivity) page.context).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);
                        // After leaving full screen, the reward, H5 and red packet entries come
                        // back only while the chat room tab is selected; otherwise they stay
                        // hidden.
                        if (page.rewardEnterView != null) {
                            if (page.tabManager.isTabSelected(R.string.tme_chat_room)) {
                                page.rewardEnterView.showEntry();
                            } else {
                                page.rewardEnterView.setVisibility(View.GONE);
                            }
                        }
                        if (page.h5EntryView != null) {
                            if (page.tabManager.isTabSelected(R.string.tme_chat_room)) {
                                page.h5EntryView.refresh();
                            } else {
                                page.h5EntryView.hide();
                            }
                        }
                        if (page.redPacketEntry != null) {
                            if (page.tabManager.isTabSelected(R.string.tme_chat_room)) {
                                page.redPacketEntry.refresh();
                            } else {
                                page.redPacketEntry.hideEntry();
                            }
                        }
                        page.onFullScreenChanged(false);
                        controller.isFullScreen = false;
                        View fullScreenBar = controller.fullScreenBar;
                        if (fullScreenBar != null) {
                            fullScreenBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    HotEmojView hotEmojView = controller.emojView;
                    // The emoji panel is hidden only when leaving full screen.
                    if (hotEmojView != null && !active) {
                        hotEmojView.hide();
                    }
                }
            } else if (viewId == R.id.play_btn) {
                // Active means paused. The pause report sends "2" in full screen and "1"
                // otherwise.
                if (active) {
                    controller.player.pause();
                    TmeReporter.getInstance().report("PlayPauseWarn", new String[]{controller.isFullScreen ? "2" : "1"});
                } else {
                    controller.player.resume();
                }
                // Runs after both pause and resume so the controller can refresh its play state.
                controller.updatePlayState();
            } else if (viewId == R.id.danmu_switch) {
                controller.showDanmu(active);
                // The visibility choice is saved under a key from ConfigKeys.buildKey.
                String key = ConfigKeys.buildKey("live_danmu_show");
                // Without prefs the choice is not saved, but danmaku has already been toggled
                // above.
                if (PrefsUtil.getPrefs() != null) {
                    PrefsUtil.getPrefs().edit().putBoolean(key, active).apply();
                }
                // Reports "1" for on and "0" for off.
                TmeReporter.getInstance().report("WordFlowSwitchInfo", new String[]{active ? "1" : "0"});
            }
        }
    }

    public TMESwitchView(Context context) {
        super(context);
    }

    public TMESwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMESwitchView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any listener given here must be a RoomController, because applyCheck casts it.
     */
    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

}
