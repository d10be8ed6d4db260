/*
 * Plays one video source, choosing live stream, online or local mode from the integer "type" extra
 * and handing three quality URLs to an INTLVideoPlayer. Taps on the play, back and quality buttons
 * drive the player. The player reports back through onState, onEvent and onPlayingProgress, which
 * update the loading overlay, play icon, position text and seek bar. The flags mStarted and
 * mPlaying are set only from those state callbacks and decide whether a tap calls play, resume or
 * pause. Lifecycle hooks stop playback in onPause, call play in onResume and release the player in
 * onDestroy.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvitix.video.model.INTLVideoPlayEventMessage;

public class INTLLiveStreamPlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IINTLVideoPlayerEventCallback {

    private String TAG = "PlayerDemo";

    private INTLVideoPlayer mPlayer = new INTLVideoPlayer();

    private TextView mTvCurrentPosition = null;

    private TextView mTvTotalDuration = null;

    private SeekBar mSbProgress = null;

    private ImageView mIvPlay = null;

    private View mPbLoading = null;

    private Button btnQuality = null;

    /**
     * Index of the active quality slot, cycling through 0, 1 and 2, the same slots filled by
     * setVideoUrl in onCreate.
     */
    private int mQuality = 0;

    private boolean mPlaying = false;

    /**
     * Becomes true once the player reports Prepared, and is cleared on Stopped or Complete; a
     * later tap then calls play instead of resume.
     */
    private boolean mStarted = false;

    /**
     * True while the user drags the seek bar, so player progress updates do not move the thumb
     * under the finger.
     */
    private boolean mIsSeeking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livestream_player);
        Intent intent = getIntent();

        // The player is bound to its view container before any source or callback is configured.
        mPlayer.init(this, (ViewGroup) findViewById(R.id.rl_video_container));
        // Type 0 means live stream, 1 means online video and any other value means local video; a
        // missing extra defaults to 0, so live.
        int type = intent.getIntExtra("type", 0);
        if(type == 0){
            Log.d(TAG, "is live stream");
            mPlayer.mSourceType = INTLVideoPlayer.SourceType.LiveStream;
        }else if(1 == type) {
            Log.d(TAG, "is online video");
            mPlayer.mSourceType = INTLVideoPlayer.SourceType.OnlineVideo;
        }else{
            Log.d(TAG, "is local video");
            mPlayer.mSourceType = INTLVideoPlayer.SourceType.LocalVideo;
        }
        // These extra keys must match the ones INTLLivestreamMainActivity puts, and slots 0 to 2
        // are the qualities that mQuality cycles through.
        mPlayer.setVideoUrl(0,intent.getStringExtra("lowRUL"));
        mPlayer.setVideoUrl(1,intent.getStringExtra("midRUL"));
        mPlayer.setVideoUrl(2,intent.getStringExtra("highRUL"));
        mPlayer.setPlayVolume(0.5f);
        mPlayer.setPlayQuality(mQuality);
        mPlayer.setEventCallback(this);
        initView();
    }

    private void initView() {
        mTvCurrentPosition = findViewById(R.id.tv_current);
        mTvTotalDuration = findViewById(R.id.tv_play_total_time);
        mSbProgress = findViewById(R.id.sb_progress);
        mSbProgress.setOnSeekBarChangeListener(this);
        mIvPlay = findViewById(R.id.iv_play_control_play);
        mIvPlay.setOnClickListener(this);
        mPbLoading = findViewById(R.id.fl_loading);
        btnQuality = findViewById(R.id.btn_quality_control);
        findViewById(R.id.iv_play_control_back).setOnClickListener(this);
        btnQuality.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_control_play) {
            if (mPlaying) {
                mPlayer.pause();
            } else {
                // Before Prepared has been seen, a tap starts playback with play; after it, the
                // tap continues with resume.
                if (!mStarted) {
                    mPlayer.play();
                } else {
                    mPlayer.resume();
                }
            }
        } else if (v.getId() == R.id.iv_play_control_back) {
            finish();
        } else if (v.getId() == R.id.btn_quality_control) {
            // Wraps after the third slot, for example 2 becomes 3 and is reset to 0.
            mQuality += 1;
            if (mQuality == 3) {
                mQuality = 0;
            }
            mPlayer.setPlayQuality(mQuality);
        }
    }

    @Override
    protected void onPause() {
        // Stopping rather than pausing leads to the Stopped state, which clears mStarted, and
        // onResume then calls play again.
        mPlayer.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mPlayer.play();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mPlayer.deInit();
        mPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's max is the file duration set on Prepared, so the thumb position is passed to
        // seek unchanged.
        int progress = seekBar.getProgress();
        mPlayer.seek(progress);
        mIsSeeking = false;
    }

    @Override
    public void onPlayingProgress(long currentTime, int progressBuffering) {
        // 拖动过程中不处理
        if (mIsSeeking) {
            return;
        }
        // progressBuffering is not used; only the playback position is shown, as a raw number and
        // as the bar position.
        mTvCurrentPosition.setText(String.valueOf(currentTime));
        mSbProgress.setProgress((int) currentTime);
    }

    @Override
    public int onEvent(SPMediaPlayerEvent event, INTLVideoPlayEventMessage message) {
        switch (event) {
            case SPMediaPlayerEventBufferingStart:
                Log.d(TAG, "SPMediaPlayerEventBufferingStart");
                mPbLoading.setVisibility(View.VISIBLE);
                break;
            case SPMediaPlayerEventBufferingEnd:
                Log.d(TAG, "SPMediaPlayerEventBufferingEnd");
                mPbLoading.setVisibility(View.INVISIBLE);
                break;
            case SPMediaPlayerEventSeekingStart:
                Log.d(TAG, "SPMediaPlayerEventSeekingStart");
                break;
            case SPMediaPlayerEventSeekingEnd:
                Log.d(TAG, "SPMediaPlayerEventSeekingEnd");
                break;
            case SPMediaPlayerEventSwitchDefinitionStart:
                Log.d(TAG, "SPMediaPlayerEventSwitchDefinitionStart");
                break;
            case SPMediaPlayerEventSwitchDefinitionEnd:
                Log.d(TAG, "SPMediaPlayerEventSwitchDefinitionEnd");
                break;
            default:
        }
        return 0;
    }

    @Override
    public int onState(SPMediaPlayerState state, INTLVideoPlayEventMessage message) {
        switch (state) {
            case SPMediaPlayerStatePreparing:
                Log.d(TAG, "SPMediaPlayerStatePreparing");
                mPbLoading.setVisibility(View.VISIBLE);
                break;
            case SPMediaPlayerStatePrepared:
                Log.d(TAG, "SPMediaPlayerStatePrepared");
                mPbLoading.setVisibility(View.INVISIBLE);
                mTvTotalDuration.setText(String.valueOf(mPlayer.getFileDuration()));
                // Setting the max to the duration lets currentTime from onPlayingProgress map
                // straight onto the bar.
                mSbProgress.setMax((int) mPlayer.getFileDuration());
                mStarted = true;
                break;
            case SPMediaPlayerStatePlaying:
                Log.d(TAG, "SPMediaPlayerStatePlaying");
                mIvPlay.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                mPlaying = true;
                break;
            case SPMediaPlayerStateUserPaused:
                Log.d(TAG, "SPMediaPlayerStateUserPaused");
                mIvPlay.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                mPlaying = false;
                break;
            case SPMediaPlayerStateStopped:
                mStarted = false;
                mPlaying = false;
                break;
            case SPMediaPlayerStateComplete:
                Log.d(TAG, "SPMediaPlayerStateComplete");
                // On completion the position display and icon are reset and both flags cleared, so
                // the next tap calls play from the start.
                mTvCurrentPosition.setText(String.valueOf(0));
                mSbProgress.setProgress(0);
                mIvPlay.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                mStarted = false;
                mPlaying = false;
                break;
            default:
        }
        return 0;
    }
}
