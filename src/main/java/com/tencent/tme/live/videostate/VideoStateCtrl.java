/*
 * Drives the video status overlay from player callbacks, turning error codes and player states
 * into a warning text, a loading spinner or a cover image inside the state layout. bind must run
 * after rootView is set; until then the show methods return early or skip null views. The spinner
 * goes through showLoadingTask, which the main handler runs after a delay when buffering starts.
 * Reaching Playing also starts the presenter's StreamMonitor check, and a click on the state image
 * either resets the presenter or re-shows the current error.
 */
package com.tencent.tme.live.videostate;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.playback.PlaybackSource;
import com.tencent.tme.live.stream.StreamInfoProvider;
import com.tencent.tme.live.playback.StreamSource;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.playerapi.ControllerListener;
import com.tencent.tme.live.poptvcontrol.PlaybackPresenter;
import com.tencent.tme.live.poptvcontrol.PopController;
import com.tencent.tme.live.poptvcontrol.StreamMonitor;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.handler.MainHandler;
import com.tencent.tme.live.util2.NetworkUtils;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoStateCtrl implements VideoStateListener {

    /**
     * Set through setPopPending; onRetryClick reads it to enable mobile playback and then clears
     * it.
     */
    public boolean popPending;
    public boolean needReplay;

    /**
     * Read by showStateText: NORMAL shows icon and text, ONELY_PAUSE_IMAGE leaves only the cover
     * image, CLEAR hides everything.
     */
    public enum ViewMode {
        NORMAL,
        ONELY_PAUSE_IMAGE,
        CLEAR,
    }

    public Context context;

    public TMEImageView stateImage;

    public TextView warnText;

    public TMEImageView pauseImage;

    public ViewMode displayMode = ViewMode.NORMAL;

    public ProgressBar progressBar;

    public StreamInfoProvider streamProvider;

    public StreamSource playbackSource;

    public View rootView;

    public FrameLayout stateLayout;

    public ControllerListener controllerListener;

    /**
     * Its mobileNetAllowed flag gates the immediate spinner on Preparing and is set by a retry
     * click.
     */
    public PopController popController;

    /**
     * Code -5 shows the no-network warning and -8 the no-video warning; -3 and 0 change nothing;
     * any other code, such as -1, shows the play-failed text.
     */
    public void onPlayerError(int code) {
        switch (code) {
            case -3:
                break;
            case -5:
                showStateText(R.string.tme_no_network_warn);
                break;
            case 0:
                break;
            case -8:
                showStateText(R.string.tme_no_video_warn);
                break;
            default:
                showStateText(R.string.tme_play_failed);
                break;
        }

    }

    public void onPlayerState(
            TMEPlayerState state,
            Message msg
    ) {
        TmeLog.debug("VideoStateCtrl", LogBuilder.begin("setVideoControlCallback[onState]")
                .append(state.name()).append(",result:").append(msg.arg1)
                .toString());
        // The monitor part needs controllerListener to be a PlaybackPresenter.PresenterCallback,
        // or the cast throws ClassCastException.
        if (state == TMEPlayerState.Playing) {
            hideStateLayout();// 播放成功隐藏状态提示

            ControllerListener listener = this.controllerListener;
            if (listener != null) {
                PlaybackPresenter.PresenterCallback presenterCallback = (PlaybackPresenter.PresenterCallback) listener;
                PlaybackPresenter presenter = presenterCallback.presenter;
                // Without a monitor or config there is nothing to schedule, so only the overlay is
                // hidden.
                if (presenter.streamMonitor == null || presenter.cfg == null) {
                    return;
                }
                if (presenter.activity != null && !presenter.activity.isFinishing()) {
                    PlaybackPresenter playbackPresenter = presenterCallback.presenter;
                    StreamMonitor monitor = playbackPresenter.streamMonitor;
                    Context baseContext = playbackPresenter.activity.getBaseContext();
                    PopTVCfgBean popConfig = presenterCallback.presenter.cfg;
                    // start the periodic check unless it is already running
                    if (monitor.running) {
                        return;
                    }
                    // Fields are reset before scheduling so each run starts with tickCount 0 and
                    // the current context and config.
                    monitor.running = true;
                    monitor.context = baseContext;
                    monitor.finished = false;
                    monitor.tickCount = 0;
                    // Seconds to milliseconds: a popIntervalSeconds of 30 gives a period of 30000
                    // ms.
                    monitor.intervalMs = AppConfig.getInstance().popIntervalSeconds * 1000;
                    monitor.config = popConfig;
                    if (monitor.executor == null) {
                        monitor.executor = Executors.newScheduledThreadPool(1);
                    }
                    ScheduledFuture<?> future = monitor.future;
                    // Cancelling without interruption lets a check already underway finish, while
                    // only the new schedule keeps repeating.
                    if (future != null && !future.isCancelled()) {
                        monitor.future.cancel(false);
                    }
                    monitor.future = null;
                    // First check runs after 1 ms, then every intervalMs at a fixed rate.
                    monitor.future = monitor.executor.scheduleAtFixedRate(monitor.checkTask, 1L, monitor.intervalMs, TimeUnit.MILLISECONDS);
                }
            }
        }  else if (state == TMEPlayerState.Preparing) {
            // The spinner shows at once only when mobile playback was allowed; otherwise the
            // overlay stays as it is.
            if (popController.mobileNetAllowed) {
                showLoadingTask.run();
            }
        } else if (state == TMEPlayerState.UserPaused) {
            showStateText(R.string.tme_play_pause); // 播放暂停

        } else if (state == TMEPlayerState.Stopped) {
            showStateText(R.string.tme_play_stop); // 播放停止

        } else if (state == TMEPlayerState.Interrupt) {
            showStateText(R.string.tme_play_failed); // 播放失败，请稍后重试

        } else if (state == TMEPlayerState.Error) {
            showStateText(R.string.tme_play_failed); // 播放失败，请稍后重试

        }
    }

    public void onPlayerEvent(
            TMEPlayerEvent event,
            Message msg
    ) {
        TmeLog.debug("VideoStateCtrl", LogBuilder.begin("setVideoControlCallback[onEvent]")
                .append(event.name()).append(",message:").append(msg)
                .toString());

        if (event == TMEPlayerEvent.BufferingStart) {// 缓冲开始
            // Removing first keeps at most one queued spinner task, so each BufferingStart
            // restarts the 1200 ms wait.
            MainHandler.getInstance().getHandler().removeCallbacks(showLoadingTask);
            MainHandler.getInstance().getHandler().postDelayed(showLoadingTask, 1200L);// 显示
        } else if (event == TMEPlayerEvent.BufferingEnd) {// 缓冲结束，隐藏播放状态提示
            hideStateLayout();

        }
    }

    public VideoStateCtrl(){
        TMEPlayerState initialState = TMEPlayerState.Unknown;
    }

    /**
     * Each view is null-checked, so this can run before bind or after only some views were found.
     */
    public final void hideStateLayout() {
        if (warnText != null) {
            warnText.setText("");
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        TmeLog.info("VideoStateCtrl", "dismissStateLayout is called");

        if (stateLayout != null) {
            stateLayout.setVisibility(View.GONE);
        }
        if (pauseImage != null) {
            pauseImage.setVisibility(View.GONE);
        }
    }


    public final void showStateText(int resId) {
        if (stateImage == null) {
            return;
        }
        if (displayMode == ViewMode.CLEAR) {
            hideStateLayout();
            return;
        }
        // The layout is hidden and the icon made invisible, keeping its space; updatePauseImage
        // below may then show the cover image.
        if (displayMode == ViewMode.ONELY_PAUSE_IMAGE) {
            hideStateLayout();
            stateImage.setVisibility(View.INVISIBLE);
        }

        if (displayMode == ViewMode.NORMAL) {
            // A resId of 0 leaves the views unchanged; otherwise the text replaces any spinner and
            // the cover is hidden.
            if (resId != 0) {
                stateImage.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                warnText.setText(resId);
                pauseImage.setVisibility(View.GONE);
            }
        }
        // Runs for NORMAL and ONELY_PAUSE_IMAGE, so a non-empty extra field brings the cover image
        // back.
        updatePauseImage();
    }

    /**
     * Loads the image named by the stream info's extra field, or hides the cover when provider,
     * stream info or extra is missing.
     */
    public final void updatePauseImage() {
        if (pauseImage == null) {
            return;
        }

        StreamInfoProvider liveDataProvider = this.streamProvider;
        RoomInfoBean.StreamInfo streamInfo = liveDataProvider == null ? null : liveDataProvider.getStreamInfo();
        if (streamInfo == null || TextUtils.isEmpty(streamInfo.extra)) {
            pauseImage.setVisibility(View.GONE);
        } else {
            pauseImage.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(streamInfo.extra, pauseImage);
            PopTVCfgBean popCfg = AppConfig.popConfig;
            // With a pop config whose text is empty, each cover display posts an event carrying
            // the no-video string id.
            if (popCfg != null && TextUtils.isEmpty(popCfg.text)) {
                EventBus.getInstance().post("poptvShowPauseImage", R.string.tme_no_video_warn);
            }
        }
    }

    /**
     * Needs rootView set first; the click handler captures this provider argument, not the field,
     * so reset does not change it.
     */
    public void bind(final Context ctx, final StreamInfoProvider streamInfoProvider) {
        this.context = ctx;
        this.streamProvider = streamInfoProvider;
        stateLayout = (FrameLayout) rootView.findViewById(R.id.state_layout);
        warnText = (TextView) rootView.findViewById(R.id.txt_warn);
        stateImage = (TMEImageView) rootView.findViewById(R.id.img_state);
        pauseImage = (TMEImageView) rootView.findViewById(R.id.iv_pause_image);
        displayMode = ViewMode.NORMAL;
        stateImage.setOnClickListener(view -> onRetryClick(streamInfoProvider, view));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
    }

    /**
     * With a provider but no stream info, the click only resets the presenter and leaves
     * popPending unchanged; a null provider goes straight to the retry path.
     */
    private void onRetryClick(final StreamInfoProvider liveDataProvider, View v) {
        if (liveDataProvider != null && liveDataProvider.getStreamInfo() == null) {
            ControllerListener listener = this.controllerListener;
            if (listener != null) {
                ((PlaybackPresenter.PresenterCallback) listener).presenter.reset();
            }
            return;
        }

        // A pending pop on network type 1 enables mobile playback and passes the pop id and 3 to
        // StreamMonitor.show.
        if (this.popPending && popController != null && NetworkUtils.getNetworkType(this.context) == 1) {
            popController.mobileNetAllowed = true;
            PopTVCfgBean popConfig = popController.config;
            if (popConfig != null) {
                StreamMonitor.show(popConfig.popId, 3);
            }
        }
        this.popPending = false;
        // playbackSource must be a PlaybackSource, or this cast throws ClassCastException.
        onPlayerError(((PlaybackSource) playbackSource).getErrorCode());
    }

    /**
     * Drops references and any queued spinner task. The view fields are kept, so showLoadingTask
     * still finds them.
     */
    public void reset() {
        this.playbackSource = null;
        this.controllerListener = null;
        this.rootView = null;
        this.popPending = false;
        this.streamProvider = null;
        MainHandler.getInstance().getHandler().removeCallbacks(showLoadingTask);
        context = null;
        displayMode = ViewMode.NORMAL;
    }

    /**
     * Shows only the spinner in the overlay; it returns early before bind.
     */
    public Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (stateImage == null) {
                return;
            }
            stateImage.setVisibility(View.GONE);
            warnText.setText("");
            pauseImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Returns the stored value, so callers can set the flag inside an expression.
     */
    public static boolean setPopPending(VideoStateCtrl controller, boolean pending) {
        controller.popPending = pending;
        return pending;
    }

}
