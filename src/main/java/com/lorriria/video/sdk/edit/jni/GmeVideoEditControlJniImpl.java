/*
 * Implements IGmeVideoEditControl by passing each call straight to the GmeVideoNativeJniService
 * obtained through getInstance() in the constructor. This class keeps no state of its own.
 * Callbacks, the video path, the preview, speed, repeat, reverse and background-music settings,
 * and generation all live in that service. Return values from the service are handed back
 * unchanged. The one exception is getVideoInfo, which adds the file name to the result before
 * returning it.
 */
package com.lorriria.video.sdk.edit.jni;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.GmeVideoInfo;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.IGmeVideoEditControlCallback;
import com.lorriria.video.sdk.IGmeVideoEditControlGenerateCallback;
import com.lorriria.video.sdk.info.GmeVideoMediaInfo;

import java.util.List;

public class GmeVideoEditControlJniImpl extends IGmeVideoEditControl {

  public static final String TAG = "GmeVideoEditControlNativeImpl";

  /**
   * The only field. Every override delegates to this service, so any behaviour or ordering rules
   * come from the service.
   */
  private final GmeVideoNativeJniService mJniService;

  public GmeVideoEditControlJniImpl() {
    mJniService = GmeVideoNativeJniService.getInstance();
  }

  @Override
  public void setEditControlCallback(IGmeVideoEditControlCallback controlCallback) {
    // The service holds the callback registration, not this object.
    mJniService.setEditControlCallback(controlCallback);
  }

  @Override
  public void setEditControlGenerateCallback(IGmeVideoEditControlGenerateCallback generateCallback) {
    mJniService.setEditControlGenerateCallback(generateCallback);
  }

  @Override
  public int setVideoPath(String filePath) {
    // The service's return code is passed back to the caller unchanged.
    return mJniService.setVideoPath(filePath);
  }

  @Override
  public void unInit() {
    mJniService.unInit();
  }

  @Override
  public GmeVideoInfo getVideoInfo(String fileName) {
    GmeVideoMediaInfo fileInfo = mJniService.getMediaInfo(fileName);
    // The requested name is written into the media info before it is wrapped, so the returned
    // GmeVideoInfo carries the name the caller asked for.
    fileInfo.mFileName = fileName;
    return new GmeVideoInfo(fileInfo);
  }

  @Override
  public void clearPreviewConfig() {
    mJniService.clearPreviewConfig();
  }

  @Override
  public void startPreview(long startTime, long endTime) {
    // Start and end times are forwarded as given, and their units are decided by the service.
    mJniService.startPreview(startTime, endTime);
  }

  @Override
  public void pausePreview() {
    mJniService.pausePreview();
  }

  @Override
  public void resumePreview() {
    mJniService.resumePreview();
  }

  @Override
  public void stopPreview() {
    mJniService.stopPreview();
  }

  @Override
  public void setSpeedConfig(List<SpeedConfig> speedConfigList) {
    // The list is handed over as given, with no copy made here.
    mJniService.setSpeedConfig(speedConfigList);
  }

  @Override
  public void setRepeatConfig(List<RepeatConfig> repeatConfigList) {
    mJniService.setRepeatConfig(repeatConfigList);
  }

  @Override
  public void setReverse(boolean reverse) {
    // The reverse flag is forwarded unchanged.
    mJniService.setReverse(reverse);
  }

  @Override
  public int setBGM(String path) {
    // The native result is passed on to the caller.
    return mJniService.setBGM(path);
  }

  @Override
  public void setBGMTime(long startTime, long endTime) {
    mJniService.setBGMTime(startTime, endTime);
  }

  @Override
  public void setBGMLoop(boolean loop) {
    mJniService.setBGMLoop(loop);
  }

  @Override
  public void setBGMVideoVolume(float volume) {
    mJniService.setBGMVideoVolume(volume);
  }

  @Override
  public void setBGMVolume(float volume) {
    mJniService.setBGMVolume(volume);
  }

  @Override
  public long getBGMDuration(String path) {
    // The path is passed in directly, so the duration can be asked for without first calling
    // setBGM.
    return mJniService.getBGMDuration(path);
  }

  @Override
  public void setBGMAtVideoTime(long timeMills) {
    // timeMills is forwarded unchanged.
    mJniService.setBGMAtVideoTime(timeMills);
  }

  @Override
  public void startGenerate(GmeVideoGeneratorParam param) {
    // The generation parameters are forwarded as given. Pausing, resuming and stopping generation
    // go to the matching service calls in the same way.
    mJniService.startGenerate(param);
  }

  @Override
  public void pauseGenerate() {
    mJniService.pauseGenerate();
  }

  @Override
  public void resumeGenerate() {
    mJniService.resumeGenerate();
  }

  @Override
  public void stopGenerate() {
    mJniService.stopGenerate();
  }
}
