/*
 * Hosts a full-size SurfaceView and connects it to a PlaybackSource. The surface's holder is kept
 * on the source and also given to the source's current MediaPlayer. setPlayer installs the
 * source's listener, which sends states and buffering events to the VideoStateCtrl overlay and
 * sends states to the ControllerListener too. Only a PlaybackSource player and a VideoStateCtrl
 * overlay are acted on; instanceof checks skip other types. getStreamInfo returns dataSource,
 * which the presenter sets before playing.
 */
package com.tencent.tme.live.player.playerview.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.playback.PlaybackSource;
import com.tencent.tme.live.playback.StreamSource;
import com.tencent.tme.live.playerapi.ControllerListener;
import com.tencent.tme.live.playerapi.IPlayerView;
import com.tencent.tme.live.playerconfig.PlayerConfig;
import com.tencent.tme.live.stream.StreamInfoProvider;
import com.tencent.tme.live.videostate.VideoStateCtrl;
import com.tencent.tme.live.videostate.VideoStateListener;
import com.tencent.tme.player.TMEPlayerEvent;
import com.tencent.tme.player.TMEPlayerState;

/**
 * The pop-up TV's player: a surface for the stream, the state overlay above it. The source's states
 * go to the overlay and to the presenter's callback.
 */
public class SamplePlayerView extends FrameLayout implements IPlayerView, StreamInfoProvider {

    /**
     * Typed as StreamSource, but only a PlaybackSource receives surfaces, listeners and taps.
     */
    public StreamSource player;
    public VideoStateListener videoStateCtrl;
    public RoomInfoBean.StreamInfo dataSource;
    public ControllerListener controllerListener;
    public Context context;
    public PlayerConfig playerConfig;
    public Activity activity;
    public final SurfaceView surfaceView;

    public SamplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The holder outlives any single MediaPlayer, because play builds a new one each time; so
        // it is stored on the source as well as attached.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Stored for the next play and, if a player exists now, attached to it at once.
                if (player instanceof PlaybackSource) {
                    ((PlaybackSource) player).display = holder;
                    if (((PlaybackSource) player).mediaPlayer != null) {
                        ((PlaybackSource) player).mediaPlayer.setDisplay(holder);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so that a later play does not attach a destroyed surface.
                if (player instanceof PlaybackSource) {
                    ((PlaybackSource) player).display = null;
                }
            }
        });
    }

    /**
     * Call this before playing, because states sent while the source has no listener are lost; it
     * replaces any listener the source had.
     */
    public void setPlayer(PlaybackSource source) {
        player = source;
        source.listener = new PlaybackSource.Listener() {
            @Override
            public void onState(TMEPlayerState state, int code) {
                // The code travels to the overlay in arg1 of a Message taken from the global pool.
                Message msg = Message.obtain();
                msg.arg1 = code;
                if (videoStateCtrl instanceof VideoStateCtrl) {
                    // Error states go to onPlayerError with their code, which is MediaPlayer's
                    // what value or -1; all other states go to onPlayerState.
                    if (state == TMEPlayerState.Error) {
                        ((VideoStateCtrl) videoStateCtrl).onPlayerError(code);
                    } else {
                        ((VideoStateCtrl) videoStateCtrl).onPlayerState(state, msg);
                    }
                }
                // The callback also receives Error states, with the same code.
                if (controllerListener != null) {
                    controllerListener.onPlayerState(state, code);
                }
            }

            @Override
            public void onEvent(TMEPlayerEvent event) {
                // Buffering start and end reach only the overlay, never the callback.
                if (videoStateCtrl instanceof VideoStateCtrl) {
                    ((VideoStateCtrl) videoStateCtrl).onPlayerEvent(event, Message.obtain());
                }
            }
        };
    }

    @Override
    public RoomInfoBean.StreamInfo getStreamInfo() {
        return dataSource;
    }

    @Override
    public void setVideoStateCtrlLayerMode(VideoStateCtrl.ViewMode mode) {
        if (videoStateCtrl instanceof VideoStateCtrl) {
            ((VideoStateCtrl) videoStateCtrl).displayMode = mode;
            // CLEAR also hides any state layout that is already showing.
            if (mode == VideoStateCtrl.ViewMode.CLEAR) {
                ((VideoStateCtrl) videoStateCtrl).hideStateLayout();
            }
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setPlayerStateCallback(ControllerListener callback) {
        this.controllerListener = callback;
    }
}
