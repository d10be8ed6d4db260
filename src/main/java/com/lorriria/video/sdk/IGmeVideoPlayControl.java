package com.lorriria.video.sdk;

import android.app.Activity;
import android.view.Surface;
import android.view.ViewGroup;

/**
 * Plays one video: in a view bound to a container (mode 0) or into a surface (mode 2).
 * Results: 0 on success, otherwise an error code.
 */
public interface IGmeVideoPlayControl {
    void setSurface(Surface surface);

    void bindView(Activity activity, ViewGroup container);

    void unBindView(Activity activity, ViewGroup container);

    void setUpdatePlayingProgressFrequency(int intervalMs);

    void setVideoControlCallback(IGmeVideoPlayControlCallback callback);

    void setVideoURL(String url);

    int play();

    void setVolume(float volume);

    void setLoop(boolean loop);

    void setAutoPlay(boolean autoPlay);

    int seek(int positionMs);

    int pause();

    int resume();

    long getFileDuration();

    int stop();
}
