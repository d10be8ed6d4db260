/*
 * Picks a room, loads its stream list through AppInitializer and plays the selected stream on the
 * player view's PlaybackSource. Both loads answer asynchronously. startPlay stamps each attempt
 * with a generation number and stopPlay sets stopped, so a stream list that arrives for an older
 * attempt, or after a stop, is dropped. A non-zero play result goes straight to the overlay as an
 * error; later states arrive through the source's listener.
 */
package com.tencent.tme.live.poptvcontrol;

import android.app.Activity;

import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.init.AppInitializer;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.playback.PlaybackSource;
import com.tencent.tme.live.player.playerview.ui.SamplePlayerView;
import com.tencent.tme.live.playerapi.ControllerListener;
import com.tencent.tme.live.playerapi.IPlayerView;
import com.tencent.tme.live.stats.PlayStatsCollector;
import com.tencent.tme.live.videostate.VideoStateCtrl;
import com.tencent.tme.player.TMEPlayerState;

import java.util.List;

/**
 * Plays the pop-up TV: the stream of the current room (the first room of the room list when none
 * is bound yet) in the player view.
 */
public class PlaybackPresenter {

    public IPlayerView playerView;
    public StreamMonitor streamMonitor = new StreamMonitor();
    public PlayStatsCollector statsCollector;
    public final Activity activity;
    public final PopTVCfgBean cfg;
    public final PresenterCallback stateCallback = new PresenterCallback(this);
    /**
     * True until startPlay runs and again after stopPlay; it is checked when the stream list
     * arrives.
     */
    public boolean stopped = true;
    /**
     * Raised on each startPlay. For example, a reset after the first startPlay moves it from 1 to
     * 2, so the stream list for attempt 1 is ignored.
     */
    private int playGeneration;

    public static class PresenterCallback implements ControllerListener {
        public final PlaybackPresenter presenter;

        public PresenterCallback(PlaybackPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onPlayerState(TMEPlayerState state, int code) {
            PlayStatsCollector stats = presenter.statsCollector;
            // Records only the first Playing state, while firstPlayTime is still 0.
            if (state == TMEPlayerState.Playing && stats != null && stats.firstPlayTime == 0) {
                stats.firstPlayTime = System.currentTimeMillis();
            }
        }
    }

    public PlaybackPresenter(Activity activity, SamplePlayerView playerView, PopTVCfgBean cfg) {
        this.activity = activity;
        this.playerView = playerView;
        this.cfg = cfg;
    }

    public void startPlay() {
        stopped = false;
        final int generation = ++playGeneration;
        RoomInfoBean.RoomInfo room = AppConfig.currentRoom;
        if (room != null) {
            loadStreams(room, generation);
            return;
        }
        // With no bound room, the first tab that has any rooms supplies its first room; if no tab
        // has one, the overlay shows -8.
        AppInitializer.loadRoomList(tabs -> {
            for (Object tab : tabs) {
                List<RoomInfoBean.RoomInfo> rooms = ((RoomInfoBean) tab).rooms;
                if (!rooms.isEmpty()) {
                    loadStreams(rooms.get(0), generation);
                    return;
                }
            }
            showState(-8);
        });
    }

    private void loadStreams(RoomInfoBean.RoomInfo room, int generation) {
        AppInitializer.loadStreamList(room, (streams, selected) -> {
            SamplePlayerView view = (SamplePlayerView) playerView;
            // Drops the answer if playback was stopped, a later startPlay superseded it, or no
            // playable view exists.
            if (stopped || generation != playGeneration || view == null || !(view.player instanceof PlaybackSource)) {
                return;
            }
            view.dataSource = (RoomInfoBean.StreamInfo) selected;
            // With no selected stream, null is played, and PlaybackSource answers that with -8.
            int result = ((PlaybackSource) view.player).play(view.dataSource == null ? null : view.dataSource.addr);
            showState(result);
        });
    }

    private void showState(int result) {
        SamplePlayerView view = (SamplePlayerView) playerView;
        // A result of 0 shows nothing here; the source's states take over from then on.
        if (result != 0 && view != null && view.videoStateCtrl instanceof VideoStateCtrl) {
            ((VideoStateCtrl) view.videoStateCtrl).onPlayerError(result);
        }
    }

    public void stopPlay() {
        stopped = true;
        SamplePlayerView view = (SamplePlayerView) playerView;
        // Only the MediaPlayer is freed; the source keeps its last URL.
        if (view != null && view.player instanceof PlaybackSource) {
            ((PlaybackSource) view.player).release();
        }
    }

    /** Plays again from the room's streams. */
    public void reset() {
        // stopPlay runs first so the running player is released before the new attempt starts.
        stopPlay();
        startPlay();
    }
}
