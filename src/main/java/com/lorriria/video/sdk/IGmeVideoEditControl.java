package com.lorriria.video.sdk;

import java.util.List;

/**
 * Edits a video: preview of a time range with speed, repeat, reverse and background music, and
 * generation of a new file. Times are in ms.
 */
public abstract class IGmeVideoEditControl {
    /**
     * A time range of the source, in ms.
     */
    public static class TimeConfig {
        public long startTimeMs;
        public long endTimeMs;
    }

    /**
     * Plays the range at the given speed (2.0 is twice as fast).
     */
    public static class SpeedConfig extends TimeConfig {
        public float speed = 1.0F;
    }

    /**
     * Plays the range repeatCount times.
     */
    public static class RepeatConfig extends TimeConfig {
        public int repeatCount = 1;
    }

    public abstract void setEditControlCallback(IGmeVideoEditControlCallback callback);

    public abstract void setEditControlGenerateCallback(IGmeVideoEditControlGenerateCallback callback);

    public abstract int setVideoPath(String path);

    public abstract void unInit();

    public abstract GmeVideoInfo getVideoInfo(String path);

    public abstract void clearPreviewConfig();

    public abstract void startPreview(long startTimeMs, long endTimeMs);

    public abstract void pausePreview();

    public abstract void resumePreview();

    public abstract void stopPreview();

    public abstract void setSpeedConfig(List<SpeedConfig> configs);

    public abstract void setRepeatConfig(List<RepeatConfig> configs);

    public abstract void setReverse(boolean reverse);

    public abstract int setBGM(String path);

    public abstract void setBGMTime(long startTimeMs, long endTimeMs);

    public abstract void setBGMLoop(boolean loop);

    public abstract void setBGMVideoVolume(float volume);

    public abstract void setBGMVolume(float volume);

    public abstract void setBGMAtVideoTime(long timeMs);

    public abstract long getBGMDuration(String path);

    public abstract void startGenerate(GmeVideoGeneratorParam param);

    public abstract void pauseGenerate();

    public abstract void resumeGenerate();

    public abstract void stopGenerate();
}
