/*
 * Sets up the room controls in the wrapper's top layer and wires the views to this controller. All
 * three switches report to this controller. The quality panel, danmaku settings, chat tip, hot
 * emoji and hot words each get their own handler. showControls is the one place that shows the bar
 * and restarts the hide timer. It is called by the constructor, by a single tap, by the quality
 * panel closing and by updatePlayState.
 */
package com.tencent.tme.live.room;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.ChatEditWindow;
import com.tencent.tme.live.chat.HotEmojView;
import com.tencent.tme.live.chat.HotWordView;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.danmu.DanmuSettingCallback;
import com.tencent.tme.live.danmu.DanmuSettingView;
import com.tencent.tme.live.danmu.DanmuView;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.player.TMEPlayer;
import com.tencent.tme.player.TMEPlayerState;

/**
 * The room's video controls over the player: play/pause, danmaku on/off and its settings, stream
 * quality, full screen, and in full screen the chat tip, hot words and hot emoji. A tap on the
 * video shows the control bar, which hides again 5 s later; vertical swipes set brightness and
 * volume.
 */
public class RoomController implements TMESwitchView.OnCheckChangeListener, DanmuContainer.ContainerListener {
    public interface RoomCallback {
    }

    public interface QualityListener extends PlayerQualitySetView.QualityCallback {
        void onQualitySetViewHide();

        void onQualitySelect(RoomInfoBean.StreamInfo quality);
    }

    public interface OnScaleListener {
    }

    /**
     * In milliseconds: the bar hides 5000 ms after the latest showControls call.
     */
    public static final long HIDE_DELAY = 5000;

    public final LivePlayerWrapper wrapper;
    public final Context context;
    public RoomCallback roomCallback;
    public DanmuView danmuView;
    public TMEPlayer player;
    /**
     * While this is false, a pending hide does nothing and the bar stays visible.
     */
    public boolean running = true;
    public View controlBar;
    /**
     * Kept as a single instance so that removeCallbacks in showControls can cancel the earlier
     * post; a new lambda for each call could not be removed.
     */
    public final Runnable refreshTask = () -> {
        if (running && controlBar != null) {
            // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
            controlBar.setVisibility(View.INVISIBLE);
        }
    };
    public TextView tipText;
    public HotEmojView emojView;
    public HotWordView hotWordView;
    public ImageView qualityIcon;
    public LinearLayout qualityBar;
    public TextView qualityText;
    public PlayerQualitySetView qualityView;
    public DanmuSettingView danmuSettingView;
    public TMESwitchView playSwitch, danmuSwitch, scaleSwitch;
    public PlayerSystemSettingView systemSettingView;
    public OnScaleListener scaleListener;
    public boolean isFullScreen = false;
    public View fullScreenBar;

    public RoomController(LivePlayerWrapper wrapper) {
        this.wrapper = wrapper;
        this.context = wrapper.context;
        this.danmuView = wrapper.danmuView;
        this.player = wrapper.player;
        wrapper.setListener(this);
        // With attachToRoot true, inflate returns the top layer itself, so the lookups below
        // search the whole top layer.
        View root = LayoutInflater.from(context).inflate(R.layout.tme_room_control_layout, wrapper.getTopLayer(), true);
        controlBar = root.findViewById(R.id.control_bar);
        playSwitch = root.findViewById(R.id.play_btn);
        playSwitch.setOnCheckChangeListener(this);
        danmuSwitch = root.findViewById(R.id.danmu_switch);
        danmuSwitch.setOnCheckChangeListener(this);
        scaleSwitch = root.findViewById(R.id.scale_btn);
        scaleSwitch.setOnCheckChangeListener(this);
        qualityBar = root.findViewById(R.id.quality_bar);
        qualityIcon = root.findViewById(R.id.img_quality);
        qualityText = root.findViewById(R.id.txt_quality);
        qualityView = root.findViewById(R.id.quality_view);
        qualityView.setQualityCallback(new QualityListener() {
            @Override
            public void onQualitySetViewHide() {
                // Closing the quality panel brings the bar back and restarts its 5 s countdown.
                showControls();
            }

            @Override
            public void onQualitySelect(RoomInfoBean.StreamInfo quality) {
                qualityText.setText(quality.name);
                // The chosen stream is stored on the wrapper and its address is played; the label
                // shows its name.
                wrapper.playInfo = quality;
                wrapper.playUrl(quality.addr);
            }
        });
        // This only opens the panel; closing it is reported through onQualitySetViewHide.
        qualityBar.setOnClickListener(v -> qualityView.setVisibility(View.VISIBLE));
        danmuSettingView = root.findViewById(R.id.danmu_setting_view);
        danmuSettingView.setSettingCallback(new DanmuSettingCallback(this));
        root.findViewById(R.id.img_danmu_setting).setOnClickListener(v -> setDanmuShown(this, true));
        fullScreenBar = root.findViewById(R.id.full_screen_bar);
        tipText = root.findViewById(R.id.txt_tip);
        tipText.setOnClickListener(v -> {
            // The tip is emptied while the edit window holds its text; showTip puts a draft back
            // later.
            String draft = tipText.getText().toString();
            tipText.setText("");
            new ChatEditWindow(context).show(tipText, draft);
        });
        emojView = root.findViewById(R.id.hot_emoj_view);
        emojView.setFullScreen(true);
        root.findViewById(R.id.img_emoj_entry).setOnClickListener(v -> {
            // Toggles on the view's current visibility.
            if (emojView.getVisibility() == View.VISIBLE) {
                emojView.hide();
            } else {
                emojView.show();
            }
        });
        hotWordView = root.findViewById(R.id.hot_word_view);
        root.findViewById(R.id.img_hot_word).setOnClickListener(v -> {
            // Clearing first stops repeated opens from adding the words twice. If the config has
            // no list, the view is left empty. The adapter is notified because its list was
            // changed in place.
            hotWordView.words.clear();
            if (AppConfig.getConfig().hotWordList != null) {
                hotWordView.words.addAll(AppConfig.getConfig().hotWordList);
            }
            ((android.widget.BaseAdapter) hotWordView.wordList.getAdapter()).notifyDataSetChanged();
            hotWordView.setFullScreen(isFullScreen);
            hotWordView.setVisibility(View.VISIBLE);
        });
        // Without an activity there is no system setting view, so a single tap on the video does
        // not show the bar.
        if (wrapper.wrapper.activity != null) {
            systemSettingView = new PlayerSystemSettingView(wrapper.getTopLayer(), wrapper.wrapper.activity,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Returns true so the tap counts as handled.
                            showControls();
                            return true;
                        }
                    });
        }
        // At start the danmaku follows the saved setting, and the bar shows and begins its hide
        // timer.
        showSavedDanmu();
        showControls();
    }

    /** Shows the control bar for HIDE_DELAY ms. */
    public final void showControls() {
        controlBar.setVisibility(View.VISIBLE);
        // Cancelling first leaves only one hide pending; for example, calls at 0 s and 3 s hide
        // the bar at 8 s, not at 5 s.
        MainHandler.getInstance().getHandler().removeCallbacks(refreshTask);
        MainHandler.getInstance().getHandler().postDelayed(refreshTask, HIDE_DELAY);
    }

    /** The draft that the chat edit window handed back. */
    public void showTip(String hint) {
        if (tipText != null) {
            tipText.setText(hint);
        }
    }

    public TMESwitchView getSwitchView() {
        return playSwitch;
    }

    /** Shows the play switch as paused while the player is paused, and keeps the bar up. */
    public void updatePlayState() {
        // The switch is checked exactly when the player state is UserPaused.
        playSwitch.applyCheck(wrapper.playerState == TMEPlayerState.UserPaused, false);
        showControls();
    }

    /** Shows the danmaku as the user saved it, else as the live config says. */
    public void showSavedDanmu() {
        showDanmu(PrefsUtil.getBoolean2(ConfigKeys.buildKey("live_danmu_show"), AppConfig.getConfig().danmuVisible));
    }

    public void showDanmu(boolean show) {
        if (danmuView != null) {
            danmuView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The switch is updated even when there is no danmaku view.
        danmuSwitch.applyCheck(show, false);
    }

    /** Shows or hides the danmaku settings panel. */
    public static void setDanmuShown(RoomController controller, boolean shown) {
        // Static; the settings button calls it with true.
        controller.danmuSettingView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
