/*
 * Splash activity that extracts the packaged resource archive when it is present and not yet valid
 * for this version, then hands off to the Unity player activity. startResourceDecompresss decides
 * whether extraction is needed and runs it on a HandlerThread through sevenzwrapper. Callbacks are
 * forwarded to a main-thread handler as MainMSG messages keyed by ordinal. A 3-second splash timer
 * either launches the game or swaps in a progress view if extraction is still running. Extracted
 * files are MD5-checked across up to three extraction runs, and an extractor error or a final
 * mismatch shows a blocking dialog that ends the process.
 */
package com.garlavel.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.extractor.IExtractCallback;
import com.garlavel.extractor.sevenzwrapper;
import com.garlavel.util.Logger;
import com.garlavel.util.PreferencesUtil;
import com.unity3d.player.UnityPlayerActivity;

public class ResourceDecompressActivity extends Activity {
	/**
	 * Public and static so the target activity class can be replaced before launch.
	 */
	public static Class UnityPlayerActivityClass = UnityPlayerActivity.class;
	public static final String TAG = "Resources";
	private boolean isExtractFinish = false;
	/**
	 * Counts failed post-extraction MD5 checks. It is read and incremented in onStop on the
	 * extraction thread.
	 */
	protected int md5RetryCount = 0;
	private final int MD5_RETRY_MAX_COUNT = 3;
	private final String BUNDLE_KEY_TOTAL_BYTE = "total_byte";
	private final String BUNDLE_KEY_CUR_BYTE = "cur_byte";
	private final String BUNDLE_KEY_CUR_FILE = "cur_file";
	protected long totalByte = 0;
	protected long curByte = 0;
	private final int SPLASH_TIMEOUT_MILLISECEND = 3000;
	/**
	 * Set when the splash timer fires while extraction is still running. It decides whether
	 * progress updates touch the UI and whether EXTRACT_FINISH launches the game itself; otherwise
	 * the timer does the launch.
	 */
	private boolean isShowingExtractorView = false;

	private AlertDialog errorDialog;
	protected IResourceDecompressEventHandler eventHandler;
	protected IResourceDecompressViewProvider viewProvider;
	private ClipDrawable progressBar;
	private TextView progressNum;
	private HandlerThread extractThread;
	private Handler extractHandler;
	private Handler mainHandler;

	//启动入口
	protected void startResourceDecompresss() {
		Logger.d(TAG, "start resources decompresss with unityplayer activity exist: " + UnityPlayerActivity.isGameActivityLive);
		// unity player activity has already been started
		if (UnityPlayerActivity.isGameActivityLive) {
			startUnityPlayerActivity();
			finish();
			return;
		}
		final Activity context = this;
		// eventHandler and viewProvider are used without null checks, so both must be set before
		// this method runs.
		eventHandler.RD_OnAwake();

		mainHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				// msg.what carries an enum ordinal, which values()[msg.what] maps back to the
				// constant.
				switch (MainMSG.values()[msg.what]) {
					case EXTRACT_START:
						Logger.d(TAG, "extract start...");
						isExtractFinish = false;
						eventHandler.RD_OnStart();
						break;
					case EXTRACT_ERROR: {
						Logger.d(TAG, "EXTRACT_ERROR" + (String)msg.obj);
						eventHandler.RD_OnError(msg.arg1, (String)msg.obj);
						showErrorDialog();
						break;
					}
					case EXTRACT_MD5_ERROR: {
						Logger.d(TAG, "EXTRACT_MD5_ERROR " + (String)msg.obj);
						showErrorDialog();
						break;
					}
					case EXTRACT_TOTAL_SIZE: {
						Bundle bundle = msg.getData();
						totalByte = bundle.getLong(BUNDLE_KEY_TOTAL_BYTE);
						Logger.d(TAG, "extract get totalByte=" + totalByte);
						break;
					}
					case EXTRACT_PROGRESS:
						Bundle bundle = msg.getData();
						String fileName = bundle.getString(BUNDLE_KEY_CUR_FILE);
						long cur_byte = bundle.getLong(BUNDLE_KEY_CUR_BYTE);
						if (cur_byte > 0) {
							curByte = cur_byte;
							// Zero-byte reports are ignored. For example, 50 MB done of 200 MB
							// gives 25, which updateProgressView turns into a clip level of 2500.
							int percent = (int)(curByte * 1f / totalByte * 100);
							Logger.d(TAG, "extract get progress: fileName=" + fileName + ", curByte=" + curByte + ", totalByte=" + totalByte + ", percent=" + percent);
							if (isShowingExtractorView)
								updateProgressView(percent);
						}
						break;
					case EXTRACT_FINISH: {
						isExtractFinish = true;
						// The extraction thread is only stopped after the MD5 check in onStop has
						// passed.
						if (extractThread != null) extractThread.quit();
						boolean soExists = RD_Path.checkSOExists();
						
						Logger.d(TAG, "extract finish: soExists=" + soExists + ", isShowingExtractorView=" + isShowingExtractorView);
						eventHandler.RD_OnFinish(soExists);
						// On success the current version is recorded, so the next launch can skip
						// extraction. If the progress view is not showing, the pending splash
						// timer sees isExtractFinish and launches the game.
						if (soExists) {
							PreferencesUtil.writeCache(context, RD_Path.getCurResVersion());
							if (isShowingExtractorView)
							{
								updateProgressView(100);
								startUnityPlayerActivity();
							}
						} else if (isShowingExtractorView) {
							startUnityPlayerActivity();
						}
						break;
					}
					case SPLASH_TIMEOUT_WITH_EXTRACT:
						Logger.d(TAG, "splash time out with extract: isExtractFinish = " + isExtractFinish);
						// Timer case: if extraction has already finished, the game starts right
						// away; otherwise the progress view replaces the splash.
						if (isExtractFinish) {
							startUnityPlayerActivity();
							break;
						}
						else {
							// extraction is still running, show the progress view
							context.setContentView(viewProvider.GetContainer());
							View progressBarView = context.findViewById(viewProvider.GetProgressBar());
							// the progress bar view is optional
							if (progressBarView != null)
							{
								progressBar = (ClipDrawable) ((ImageView) progressBarView).getDrawable();
								View progressContainer = context.findViewById(viewProvider.GetProgressBarContainer());
								if (progressContainer != null)
									progressContainer.setVisibility(View.VISIBLE);
							}
							progressNum = context.findViewById(viewProvider.GetProgressBarNum());

							isShowingExtractorView = true;
						}
						break;
					case SPLASH_TIMEOUT_WITHOUT_EXTRACT:
						startUnityPlayerActivity();
						break;
				}
			}
		};

		boolean isResourceSoExist = RD_FileHelper.isExists(RD_Path.getResourcesInputPath());
		String curResVersion = RD_Path.getCurResVersion();
		String localResVersion = PreferencesUtil.getResVersion(this);

		// Extraction is needed whenever the archive exists, unless a recorded version equals the
		// current one and the existence check passes.
		boolean isNeedExtractResources = isResourceSoExist;
		Logger.d(TAG, "isNeedExtractResources: isResourceSoExist=" + isResourceSoExist + ", curResVersion=" + curResVersion
				+ ", localResVersion=" + localResVersion);

		if (!TextUtils.isEmpty(localResVersion))
		{
			RD_FileHelper.deleteRedundancy(RD_Path.getResourcesPath(), curResVersion);
			if (TextUtils.equals(curResVersion, localResVersion))  {
				if (isResourceSoExist) {
					isNeedExtractResources = false;
					// 当res-version相同时，应检查文件是否有缺失，如果有则需要重新解压
					RD_FileIntegrityChecker.MD5CheckResultInfo resultInfo = RD_FileIntegrityChecker.CheckAllExtractorFilesCorrect(false);
					if (!resultInfo.result) {
						Logger.d(TAG, "some files are not validated and will be re-extracted again.");
						eventHandler.RD_OnMD5CheckError("FileIntegrityCheck", resultInfo);
						isNeedExtractResources = true;
					} else {
						Logger.d(TAG, "all file are validated.");
					}
				}
			} else {
				// when version has changed, clear local cache
				PreferencesUtil.clearAllCache(this);
			}
		}
		
		if (isNeedExtractResources) {
			// The extraction thread and its handler are created once per activity instance, and
			// later calls reuse them.
			if (extractHandler == null)
			{
				Logger.i(TAG, "create extract thread...");
				extractThread = new HandlerThread("res-extractor-thread");
				extractThread.start();
				extractHandler = new Handler(extractThread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == ExtracterMSG.START_EXTRACT.ordinal()) {
							// Each extraction run initializes sevenzwrapper with a callback. Every
							// callback posts to mainHandler, because state and views are touched
							// only on the main thread.
							sevenzwrapper.Init(getAssets(), new IExtractCallback() {
								@Override
								public void onStart() {
									mainHandler.sendEmptyMessage(MainMSG.EXTRACT_START.ordinal());
								}

								@Override
								public void onGetTotalSize(long totalByte) {
									Message msg = new Message();
									msg.what = MainMSG.EXTRACT_TOTAL_SIZE.ordinal();
									Bundle bundle = new Bundle();
									bundle.putLong(BUNDLE_KEY_TOTAL_BYTE, totalByte);
									msg.setData(bundle);
									mainHandler.sendMessage(msg);
								}

								@Override
								public void onProgress(String fileName, long curByte) {
									Message msg = new Message();
									msg.what = MainMSG.EXTRACT_PROGRESS.ordinal();
									Bundle bundle = new Bundle();
									bundle.putString(BUNDLE_KEY_CUR_FILE, fileName);
									bundle.putLong(BUNDLE_KEY_CUR_BYTE, curByte);
									msg.setData(bundle);
									mainHandler.sendMessage(msg);
								}

								@Override
								public void onError(int errorCode, String errorMSG) {
									Message msg = new Message();
									msg.what = MainMSG.EXTRACT_ERROR.ordinal();
									msg.arg1 = errorCode;
									msg.obj = errorMSG;
									mainHandler.sendMessage(msg);
								}

								@Override
								public void onStop() {
									// The full MD5 check runs here. Failures one and two re-queue
									// START_EXTRACT on this same thread. When md5RetryCount
									// reaches 3, EXTRACT_MD5_ERROR is posted instead, so there are
									// at most three extraction runs.
									RD_FileIntegrityChecker.MD5CheckResultInfo resultInfo = RD_FileIntegrityChecker.CheckAllExtractorFilesCorrect(true);
									if (!resultInfo.result) {
										eventHandler.RD_OnMD5CheckError("ExtractEnd-" + md5RetryCount, resultInfo);

										md5RetryCount++;
										// retry extraction until md5 matches
										if (md5RetryCount < MD5_RETRY_MAX_COUNT) {
											if (extractHandler != null)
												extractHandler.sendEmptyMessage(ExtracterMSG.START_EXTRACT.ordinal());
										} else {
											Message msg = new Message();
											msg.what = MainMSG.EXTRACT_MD5_ERROR.ordinal();
											msg.obj = String.format("error: md5 is not match, file '%s' request:%s local: %s",
													resultInfo.fileName, resultInfo.fileMD5, resultInfo.errorMD5);
											mainHandler.sendMessage(msg);
										}
									} else {
										mainHandler.sendEmptyMessage(MainMSG.EXTRACT_FINISH.ordinal());
									}
								}
							});

							String inputPath = RD_Path.getResourcesInputPath();
							String outputPath = RD_Path.getResourcesOutputPath();
							Logger.d(TAG, "start extract file: " + inputPath + " -> " + outputPath);
							sevenzwrapper.extractFile(inputPath, outputPath, null);
							// The wrapper is uninitialized once extractFile returns, and
							// re-initialized on the next run.
							sevenzwrapper.UnInit();
						}
					}
				};
			} else {
				Logger.i(TAG, "extract thread already exist. skip...");
			}

			// The splash timer is posted before extraction is queued, so both run concurrently.
			mainHandler.sendEmptyMessageDelayed(MainMSG.SPLASH_TIMEOUT_WITH_EXTRACT.ordinal(), SPLASH_TIMEOUT_MILLISECEND);
			if (extractHandler != null) extractHandler.sendEmptyMessage(ExtracterMSG.START_EXTRACT.ordinal());
		} else {
			// With nothing to extract, the game starts when the splash timer fires.
			mainHandler.sendEmptyMessageDelayed(MainMSG.SPLASH_TIMEOUT_WITHOUT_EXTRACT.ordinal(), SPLASH_TIMEOUT_MILLISECEND);
		}
	}

	// update progress bar level and percent text
	private void updateProgressView(int percent) {
		if (progressBar != null) {
			// ClipDrawable levels run from 0 to 10000, so 100 percent maps to fully shown.
			progressBar.setLevel(percent * 100);
		}
		if (progressNum != null) {
			progressNum.setText(percent + "%");
		}
	}
	
	private void showErrorDialog() {
		// The dialog is built once and reshown if hidden. It cannot be cancelled, so its confirm
		// button, which kills the process, is the only way out.
		if (errorDialog == null) {
			Logger.d(TAG, "show error dialog box...");
			errorDialog = new AlertDialog.Builder(this).setCancelable(false)
					.setTitle(viewProvider.GetErrorDialogTitle())
					.setMessage(viewProvider.GetErrorDialogMessage())
					.setPositiveButton(viewProvider.GetErrorDialogConfirm(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							killProcess();
						}
					}).show();
		} else if(!errorDialog.isShowing()) {
			Logger.d(TAG, "the error dialog box exists but is not displayed");
			errorDialog.show();
		}
	}

	private void killProcess() {
		Logger.d(TAG, "kill process...");
		if (errorDialog != null && errorDialog.isShowing()) {
			Logger.d(TAG, "kill process dismiss errorDialog");
			errorDialog.dismiss();
		}
		finish();
		// The process is killed after finish, and System.exit follows as well.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// start unity player activity
	private void startUnityPlayerActivity() {
		Intent intent = new Intent(getApplicationContext(), UnityPlayerActivityClass);
		// Deep-link data is forwarded as an ACTION_VIEW intent, and any extras are copied across.
		if (getIntent() != null) {
			Intent curIntent = getIntent();
			if (curIntent.getDataString() != null) {
				intent.setData(Uri.parse(curIntent.getDataString()));
				intent.setAction(Intent.ACTION_VIEW);
			}
			if (curIntent.getExtras() != null)
				intent.putExtras(curIntent.getExtras());
		}

		// Only when both libraries exist in the extraction directory is the library path hooked
		// and SO_PATH passed. A hook failure is reported through RD_OnException, and the launch
		// still goes ahead.
		if (RD_Path.checkSOExists()) {
			Logger.d(TAG, "start UnityPlayerActivity with checkSOExists=true");
			try {
				RD_Hooker.hookNativeLibraryPath();
			} catch (Throwable e) {
				e.printStackTrace();
				eventHandler.RD_OnException("hookSoPath", e);
			}
			intent.putExtra("SO_PATH", RD_Path.getResourcesOutputABIPath());
		} else {
			Logger.d(TAG, "start UnityPlayerActivity");
		}
		// This activity finishes before the game activity is started.
		finish();
		startActivity(intent);
	}
}
