/*
 * Toggles a user pause on the pop-up TV's PlaybackSource and shows the outcome on its overlay.
 */
package com.tencent.tme.live.poptv;

import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.playback.PlaybackSource;
import com.tencent.tme.live.player.playerview.ui.SamplePlayerView;
import com.tencent.tme.live.videostate.VideoStateCtrl;

/**
 * A tap on the player pauses the pop-up TV, with the stream's pause image; the next tap resumes.
 */
public class PlayerBorderClickListener implements View.OnClickListener {
    public final PopTVPanel panel;

    public PlayerBorderClickListener(PopTVPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        SamplePlayerView view = panel.playerView;
        if (view == null || !(view.player instanceof PlaybackSource)) {
            return;
        }
        PlaybackSource source = (PlaybackSource) view.player;
        VideoStateCtrl stateCtrl = (VideoStateCtrl) view.videoStateCtrl;
        // userPaused is cleared before resume, so a stream still preparing starts when it is
        // ready; resume's result (0, -5, -8 or -1) goes to the overlay.
        if (source.userPaused) {
            source.userPaused = false;
            stateCtrl.onPlayerError(source.resume());
        } else {
            // Set before pause() so that pause() reports UserPaused.
            source.userPaused = true;
            source.pause();
            stateCtrl.showStateText(R.string.tme_play_pause);
        }
    }
}
