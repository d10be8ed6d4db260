/*
 * Starts the crash-reporting SDK once per process from keys in INTLConfig.ini and offers helpers
 * that post caught errors and exceptions to it. init reads an optional report server URL and a
 * required app id, registers a crash callback on a strategy object, then starts reporting with
 * that strategy. The callback adds an "extmsg" entry to each crash, taken from UQMCrash's
 * attachment for the crash type or, when that is empty, from SGameUtility's log buffer. A static
 * flag shared with reRegistAllMonitors keeps the restart a no-op until init has set it.
 */
package com.garlavel.allstar;

import android.content.Context;
import android.util.Log;

import com.garlavel.util.PropertyUtils;
import com.garlavel.util.SignUtil;
import com.tencent.ngame.utility.SGameUtility;
import com.uqm.crashsight.core.api.crash.UQMCrash;
import com.uqm.crashsight.crashreport.CrashReport;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Crash Sight SDK Launcher
 */
public class CrashSDKLauncher
{
	private static final String TAG = "CrashSDKLauncher";
	/**
	 * Set only on the last line of init; a null context or a missing app id returns before it, so
	 * a later init call tries again.
	 */
	private static boolean isInit = false;

	public static void init(Context ctx)
	{
		if (isInit)
		{
			Log.i(TAG, "Crash SDK already init");
			return;
		}
		if(ctx == null)
		{
			return;
		}
		try
		{
			String reportUrl = PropertyUtils.GetPropertyConfig(ctx, "INTLConfig.ini", "CRASHSIGHT_REPORT_URL_ANDROID");
			if (reportUrl != null && reportUrl.length() != 0)
			{
				Log.i(TAG, "serverUrl:" + reportUrl);
				// The URL is trimmed before use, but the emptiness check above runs on the
				// untrimmed value.
				CrashReport.setServerUrl(reportUrl.trim());
			}
			else
			{
				Log.d(TAG, "no key: CRASHSIGHT_REPORT_URL_ANDROID");
			}
			String appId = PropertyUtils.GetPropertyConfig(ctx, "INTLConfig.ini", "CRASHSIGHT_APP_ID_ANDROID");
			// Without an app id the method returns before the callback is registered and before
			// reporting starts, leaving isInit false.
			if (appId == null || appId.length() == 0)
			{
				Log.d(TAG, "no key: CRASHSIGHT_APP_ID_ANDROID");
				return;
			}
			Log.i(TAG, "appid:" + appId);
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);
			CrashReport.CrashHandleCallback callback = new CrashReport.CrashHandleCallback()
			{
				@Override
				public synchronized Map<String, String> onCrashHandleStart(int crashType,
																		   String errorType, String errorMessage, String stack)
				{
					// The superclass map is the starting point; a new HashMap replaces a null
					// result so the puts below always have a target.
					Map<String, String> exceptionInfo = super.onCrashHandleStart(crashType,
							errorType, errorMessage, stack);

					if (null == exceptionInfo)
					{
						exceptionInfo = new HashMap<String, String>();
					}

					// Any failure while building extmsg is only logged, and the map goes back
					// without that entry so crash handling continues.
					try
					{
						String extraMessage = UQMCrash.attachmentMessageForException(crashType);
						if (extraMessage.length() > 0)
						{
							exceptionInfo.put("extmsg", extraMessage);
						}
						else
						{
							exceptionInfo.put("extmsg", SGameUtility.g_logBuffer.toString());
						}
					}
					catch (Exception ex)
					{
						Log.e(TAG, "onCrashHandleStart extra message report error, message : " + ex.getMessage());
					}

					return exceptionInfo;
				}

				@Override
				public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String stack)
				{
					byte GARBAGE_USED_TO_TEST_crashDataInsertionFeature[];

					try
					{
						GARBAGE_USED_TO_TEST_crashDataInsertionFeature = ("Bytes to return!").getBytes("UTF-8");
					}
					catch (Exception e)
					{
						Log.e(TAG, "Failed to generate crash extra data", e);
						GARBAGE_USED_TO_TEST_crashDataInsertionFeature = new byte[0];
					}

					return GARBAGE_USED_TO_TEST_crashDataInsertionFeature;
				}
			};

			// The callback must be on the strategy before initCrashReport, which takes the
			// strategy as its last argument.
			strategy.setCrashHandleCallback(callback);
			CrashReport.initCrashReport(ctx, appId.trim(), false, strategy);
			// Runs only after initCrashReport, attaching the value from SignUtil.getSha1 under the
			// key "sign".
			CrashReport.putUserData(ctx, "sign", SignUtil.getSha1(ctx));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		Log.i(TAG, "init");
		isInit = true;
	}

	/**
	 * Stops and restarts crash reporting, so the SDK sets up its monitors again; before init it
	 * only logs.
	 */
	public static void reRegistAllMonitors()
	{
		if (!isInit)
		{
			Log.i(TAG, "reRegistAllMonitors, Crash SDK have not init in Android native layer");
			return;
		}
		Log.i(TAG, "reRegistAllMonitors");
		CrashReport.closeCrashReport();
		CrashReport.startCrashReport();
	}

	public static void reportError(String title, int errCode, String errMsg)
	{
		// Turns the code and message into labelled strings: errCode 5 and errMsg "x" give message
		// "errorMsg = x" and stack "errorCode = 5", with no extra info.
		reportException(title, "errorMsg = " + errMsg, "errorCode = " + errCode, null);
	}

	public static void reportException(String title, Throwable exception)
	{
		// The exception's toString becomes the message and its full printed trace becomes the
		// stack; a null exception throws here.
		CrashReport.postException(4, title, exception.toString(), stackToString(exception), null);
	}

	public static void reportException(String title, String errorMsg, String stack, HashMap<String, String> extraInfo)
	{
		CrashReport.postException(4, title, errorMsg, stack, extraInfo);
	}

	public static String stackToString(Throwable e)
	{
		// Prints the trace into an in-memory writer; an IOException from close is only printed,
		// and whatever text was written is still returned.
		Writer writer = new StringWriter();
		try
		{
			e.printStackTrace(new PrintWriter(writer));
			writer.close();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
		return writer.toString();
	}
}
