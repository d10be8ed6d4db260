/*
 * Static entry point for the network speed-test SDK: methods forward to GSDKCore, the native Speed
 * bindings, GSDKJniApi or helper classes, and only a little static state is shared. initSuccess is
 * set by the Context-taking GSDKInit after native libraries load and the core initializes, and it
 * gates most calls. Before that, speed starts and kartin queries report fixed failure results, and
 * the info getters return null or 0. A speed session runs from GSDKStartSpeed, which first ends
 * any session for the same domain and port and resets the timing fields, to GSDKEndSpeed, which
 * sends a usage event and then ends it. Several methods find the current Activity by reading a
 * Unity player class through reflection.
 */
package com.tencent.mna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.tencent.mna.api.GSDKJniApi;
import com.tencent.mna.jni.Speed;
import com.tencent.mna.utils.BeaconUserAction;
import com.tencent.mna.utils.DevicesInfo;
import com.tencent.mna.utils.Logger;
import com.tencent.mna.utils.TMSDKWifiHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GSDKPlatform {
	public final static String version = "4.1.1";

	/**
	 * Millisecond timestamps. sOrigTime and sStartTime get the same value when a session starts,
	 * and sEndTime stays 0 from then until GSDKInnerEndSpeed records the end.
	 */
	public static long sOrigTime = 0;
	public static long sStartTime = 0;
	public static long sEndTime = 0;
	/**
	 * Holds the stopMNA value of the running session and is reset to 0 when the session ends.
	 */
	public static int sReserved = 0;

	/**
	 * Only the Context-taking GSDKInit sets this true; once it is true, every GSDKInit call
	 * returns early.
	 */
	private static boolean initSuccess = false;
	public static boolean isMatchMode = false;
	/**
	 * Passed to Speed.setSeaMode during initialization, so a change made after a successful
	 * GSDKInit is not applied there.
	 */
	public static boolean isSeaMode = true;
	
	public static void GSDKSetGameMode(boolean enable) {
		isMatchMode = enable;
	}

	public static void GSDKInit(String appId, boolean debug) {
		GSDKInit(appId, debug, 0);
	}
	
	public static void GSDKInit(String appId, boolean debug, int channelId) {
		// Uses isTdmEnabled true, isEuropeFlag false and an empty euCenterUrl.
		GSDKInit(appId, debug, channelId, true, false, "");
	}

	/**
	 * Variant for a Unity host. It reads UnityPlayer.currentActivity and posts an InitTask to that
	 * Activity's UI thread, then returns without setting initSuccess itself. If the class or field
	 * is missing, or the value is null or not an Activity, the exception is logged and initSuccess
	 * stays false.
	 */
	public static void GSDKInit(String appId, boolean debug, int channelId, boolean isTdmEnabled, boolean isEuropeFlag, String euCenterUrl) {
		Logger.d("pro current java version:" + version + ",debug:" + debug + ",env:" + isTdmEnabled);
		if (initSuccess) {
			return;
		}
		try {
			Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivityField = unityClass.getField("currentActivity");
			// Field.get ignores its argument for a static field; the cast throws if the value is
			// not an Activity.
			final Activity context = (Activity) currentActivityField.get(Activity.class);
			Logger.d("Context:" + context);
			context.runOnUiThread(new InitTask(context, appId, debug, channelId, isTdmEnabled, isEuropeFlag, euCenterUrl));
		} catch (Exception e) {
			initSuccess = false;
			Logger.e("fail to init gsdk, exception:" + e.getMessage());
			Logger.d_check("GSDKInit failed");
		}
	}

	public static void GSDKInit(Context context, String appId, boolean debug, int channelId, boolean isTdmEnabled) {
		GSDKInit(context, appId, debug, channelId, isTdmEnabled, false, "");
	}

	/**
	 * Order matters: native libraries load first, then the sea mode goes to Speed, then GSDKCore
	 * starts with the application context. Any failure returns early with initSuccess false and
	 * skips the lifecycle hook.
	 */
	public static void GSDKInit(Context context, String appId, boolean debug, int channelId, boolean isTdmEnabled, boolean isEuropeFlag, String euCenterUrl) {
		Logger.d("pro current version:" + version + ",debug:" + debug + ",env:" + isTdmEnabled);
		if (initSuccess) {
			Logger.d_check("GSDKInit success");
			return;
		} else if (context == null) {
			initSuccess = false;
			return;
		}
		try {
			SoLoader.load(context);
		} catch (UnsatisfiedLinkError e) {
			initSuccess = false;
			Logger.e("GSDKLoad Unsatisfied, reason:" + e.getMessage());
			Logger.d_check("GSDKInit failed");
			return;
		} catch (Exception e) {
			initSuccess = false;
			Logger.e("GSDKLoad Exception, reason:" + e.getMessage());
			Logger.d_check("GSDKInit failed");
			return;
		}
		try {
			Speed.setSeaMode(isSeaMode);
			GSDKCore.getInstance().init(context.getApplicationContext(), appId, debug, channelId, isTdmEnabled, isEuropeFlag, euCenterUrl);
			initSuccess = true;
			Logger.d_check("GSDKInit init success");
		} catch (UnsatisfiedLinkError e) {
			initSuccess = false;
			Logger.e("fail to init gsdk, LinkError:" + e.getMessage());
			Logger.d_check("GSDKInit failed");
			return;
		} catch (Exception e) {
			initSuccess = false;
			Logger.e("fail to init gsdk, exception:" + e.getMessage());
			Logger.d_check("GSDKInit failed");
			return;
		}
		// Reached only after initSuccess has become true.
		RegisterProcExitHandler(context);
	}

	/**
	 * Returns the Activity in UnityPlayer.currentActivity, or null when it cannot be read, as
	 * happens when that class is absent.
	 */
	static Activity GetCurrentActivity() {
		Activity context;
		try {
			Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivityField = unityClass.getField("currentActivity");
			context = (Activity)currentActivityField.get(Activity.class);
		} catch (Exception e) {
			Logger.e("fail to get context,exception:" + e.getMessage());
			context = null;
		}
		return context;
	}

	@SuppressLint("NewApi")
	private static void RegisterProcExitHandler(Context context) {
		Activity act = null;
		if (Activity.class.isInstance(context)) {
			act = (Activity)context;
		} else {
			act = GetCurrentActivity();
		}

		if (act != null) {
			Logger.debug("RegisterProcExitHandler called");
			act.getApplication().registerActivityLifecycleCallbacks(new ProcExitCallback());
		}
	}

	/**
	 * 设置观察者
	 * @param observer 观察者
	 */
	public static void GSDKSetObserver(GSDKObserver observer) {
		Logger.d("GSDKSetObserver called");
		GSDKCore.getInstance().setObserver(observer);
	}
	/**
	 * 设置GH事件观察者
	 * @param observer 观察者
	 */
	public static void GSDKSetGHObserver(GHObserver observer) {
		Logger.d("GSDKSetGHObserver called");
		GSDKCore.getInstance().setGHObserver(observer);
	}
	
	/**
	 * 设置用户的openid
	 * @param type 类型
	 * @param openId OpenId值
	 */
	public static void GSDKSetUserName(int type, String openId) {
		Logger.d("GSDKSetUserName called");
		GSDKCore.getInstance().setUserName(type, openId);
	}

	/**
	 * 设置区服
	 * @param zoneId 区服id
	 */
	public static void GSDKSetZoneId(int zoneId) {
		Logger.d("GSDKSetZoneId called,zoneid:"+zoneId);
		GSDKCore.getInstance().setZoneId(zoneId);
	}

	/**
	 * 开启测速，pvpId 使用 "UNKNOWN"
	 * @param String domain 服务器域名或IP
	 * @param int port 端口
	 * @param int localPort 本地端口
	 * @param String localIp 本地Ip
	 * @param int appType 业务类型
	 * @param int stopMNA 是否停止MNA
	 * @param int timeout 超时时间
	 */
	public static void GSDKStartSpeed(String domain, int port, int localPort, String localIp, int appType, int stopMNA, int timeout) {
		GSDKStartSpeed(domain, port, localPort, localIp, appType, stopMNA, timeout, "UNKNOWN");
	} 

	/**
	* 开启测速
	* @param String domain 服务器域名或IP
	* @param int port 端口
	* @param int localPort 本地端口
	* @param String localIp 本地Ip
	* @param int appType 业务类型
	* @param int stopMNA 是否停止MNA
	* @param int timeout 超时时间
	* @param String pvpId PvpId
	 */
	public static void GSDKStartSpeed(String domain, int port, int localPort, String localIp, int appType, int stopMNA, int timeout, String pvpId) {
		Logger.d("GSDKStartSpeed called, domain:" + domain + ",vport:" + port + ",stopMNA:" + stopMNA + ",timeout:" + timeout + ",pvpid:" + pvpId);
		if (!initSuccess) {
			// Before initialization the start is reported as failed with code -7, and no session
			// state changes.
			StartSpeedRet ret = new StartSpeedRet(domain, port, localPort, -7, "没有成功加载so库");
			GSDKCore.getInstance().reportStartSpeed(ret);
		} else {
			// Starting a session also clears the paused state set by GSDKPauseBattle.
			GSDKCore.isPaused = false;
			// Ends any session for the same domain and port first; that call stamps sEndTime,
			// which is then reset to 0 just below.
			GSDKPlatform.GSDKInnerEndSpeed(domain, port);
			sOrigTime = sStartTime = System.currentTimeMillis();
			sEndTime = 0;
			// Each session gets a fresh kartin reason list, whose JSON text GSDKEndSpeed2 returns.
			GSDKJniApi.sKartinReasonList = new JSONObject();
			GSDKJniApi.sKartinReasonListCount = 0;
			sReserved = stopMNA;

			int type = 1; // 测速
			GSDKCore.getInstance().startSpeed(domain, port, localPort, localIp, appType, type, stopMNA, timeout, pvpId);
			Logger.d_check("GSDK StartSpeed");
		}
	}

	public static void GSDKStopMNA(String domain, int port) {
		Logger.d("GSDKReconnect called");
		if (initSuccess) {
			// Calls GSDKCore.reconnect for the given server, only after initialization.
			GSDKCore.getInstance().reconnect(domain, port);
		}	
	}

	public static void GSDKInnerEndSpeed(String domain, int port) {
		Logger.d("GSDKEndSpeed called");
		if (initSuccess) {
			// Skipped entirely before initialization, so sEndTime and sReserved keep their values
			// then.
			sReserved = 0;
			sEndTime = System.currentTimeMillis();
			GSDKCore.getInstance().endSpeed(domain, port);
		}
	}

	/**
	 * 结束测速
	 * @param String domain 服务器域名或IP
	 * @param int port 端口
	 * 
	 */
	public static void GSDKEndSpeed(String domain, int port) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pvpid", GSDKCore.pvpId);
			params.put("openid", GSDKCore.getInstance().getOpenId());
			params.put("timestamp", "" + System.currentTimeMillis());
			params.put("tasknormal", "" + GSDKJniApi.isTaskRunning);
			// Sends the speed-end event with pvpid, openid, a millisecond timestamp and
			// GSDKJniApi.isTaskRunning. A failure in this block is only logged, and the session is
			// still ended below.
			boolean ret = BeaconUserAction.onUserAction(BeaconUserAction.SPEED_END_EVENT_NAME, true, 0, -1, params, true);
			Logger.d_check("GSDK beacon report mna_end_p " + ret);
			String log = "";
			// Builds a "key:value, " string for the debug log, in HashMap iteration order.
			for(Map.Entry<String, String> entry : params.entrySet()) {
				log += entry.getKey() + ":" + entry.getValue() + ", ";
			}
			Logger.d("report eventname: " + BeaconUserAction.SPEED_END_EVENT_NAME + ", result: " + ret + ", " + log);
		} catch (Exception e) {
			Logger.e("end上报失败: " + e.getMessage());
		}
		GSDKInnerEndSpeed(domain, port);
	}

	/**
	 * 结束测速2
	 * @param String domain 服务器域名或IP
	 * @param int port 端口
	 * 
	 */
	public static String GSDKEndSpeed2(String domain, int port) {
		Logger.d("GSDKEndSpeed2 called");
		GSDKEndSpeed(domain, port);
		// Reads the list after the session has ended; the next GSDKStartSpeed replaces it.
		return GSDKJniApi.sKartinReasonList.toString();
	}

	/**
	 * 暂停战斗
	 * 
	 */
	public static void GSDKPauseBattle() {
		GSDKCore.isPaused = true;
		// The flag is set before PauseTask starts on its own thread; GSDKResumeBattle clears only
		// the flag.
		new Thread(new PauseTask()).start();
	}

	/**
	 * 恢复战斗
	 * 
	 */
	public static void GSDKResumeBattle() {
		GSDKCore.isPaused = false;
	}

	/**
	 * 获取测速信息
	 * @param String domain 服务器域名或IP
	 * @param int port 端口
	 * @return 未初始化时返回null
	 * 
	 */
	public static SpeedInfo GSDKGetSpeedInfo(String domain, int port)
	{
		SpeedInfo info = null;
		Logger.d("GSDKGetSpeedInfo called");
		if (!initSuccess) {
			info = null;
		} else {
			info = Speed.getSpeedInfo(domain, port);
		}
		return info;
	}

	/**
	 * 切换到后台
	 * 
	 */
	public static void GSDKGoBack() {
		Logger.d("GSDKGoBack called");
		// The flag is updated before the native notification, and neither step is gated by
		// initSuccess.
		GSDKJniApi.isOnForeground = false;
		GSDKJniApi.goBack();
	}
	
	/**
	 * 切换到前台
	 * 
	 */
	public static void GSDKGoFront() {
		Logger.d("GSDKGoFront called");
		GSDKJniApi.isOnForeground = true;
		GSDKJniApi.goFront();
	}
	
	/**
	 * SO库版本
	 * 
	 * @return 返回SO库版本号
	 */
	public static int GSDKGetSOVersion()
	{
		int soVersion = 0;
		if (!initSuccess) {
			soVersion = 0;
		} else {
			soVersion = Speed.getCPPVersion();
		}
		return soVersion;
	}

	public static int reqCloud101() {
		return GSDKCore.getInstance().getCloud101();
	}

	/**
	 * 查询卡顿
	 * @param tag 标签
	 */
	public static void GSDKQueryKartin(String tag) {
		Logger.d("GSDKQueryKartin called");
		if (!initSuccess) {
			// Before initialization the query is answered at once with flag -3 and a fixed message
			// and zone 0, instead of reaching GSDKCore.queryKartin.
			KartinRet ret = new KartinRet();
			ret.tag = tag;
			ret.flag = -3;
			ret.desc = "初始化MNA失败";
			GSDKCore.getInstance().reportKartin(ret, 0);
		} else {
			GSDKCore.getInstance().queryKartin(tag, 0);
		}	
	}

	/**
	 * 查询卡顿
	 * @param tag 标签
	 * @param zoneId 区服id
	 */
	public static void GSDKQueryKartin2(String tag, int zoneId) {
		Logger.d("GSDKQueryKartin called, zoneid:" + zoneId);
		if (!initSuccess) {
			// Same fallback as GSDKQueryKartin, but it carries the caller's zone id.
			KartinRet ret = new KartinRet();
			ret.tag = tag;
			ret.flag = -3;
			ret.desc = "初始化MNA失败";
			GSDKCore.getInstance().reportKartin(ret, zoneId);
		} else {
			GSDKCore.getInstance().queryKartin(tag, zoneId);
		}
	}

	
	public static int GSDKGetBatteryLevel()
	{
		Context ctx;
		try {
			Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivityField = unityClass.getField("currentActivity");
			ctx = (Activity)currentActivityField.get(Activity.class);
		} catch (Exception e) {
			Logger.e("fail to get context,exception:" + e.getMessage());
			ctx = null;
		}

		// Returns -1 when no Unity activity can be obtained; otherwise it delegates with the
		// application context.
		if (ctx == null) {
			return -1;
		} else {
			return GSDKGetBatteryLevel(ctx.getApplicationContext());
		}
	}

	public static int GSDKGetBatteryLevel(Context context)
	{
		return DevicesInfo.getBatteryLevel(context);
	}

	/**
	 * 获取电量和充电状态
	 * 
	 * @return int[0]为电量，int[1]为充电状态；获取不到Activity时返回{-1, 0}
	 */
	public static int[] GSDKGetBatteryLevelAndCharging()
	{
		// {-1, 0} is returned when no Unity activity is found; otherwise the activity itself is
		// passed on.
		int[] ret = new int[]{-1, 0};
		Context ctx;
		try {
			Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivityField = unityClass.getField("currentActivity");
			ctx = (Activity)currentActivityField.get(Activity.class);
		} catch (Exception e) {
			Logger.e("fail to get context,exception:" + e.getMessage());
			ctx = null;
		}

		if (ctx == null) {
			return ret;
		} else {
			return GSDKGetBatteryLevelAndCharging(ctx);
		}
	}

	public static int[] GSDKGetBatteryLevelAndCharging(Context context)
	{
		return DevicesInfo.getBatteryLevelAndCharging(context);
	}

	/**
	 * 返回openId
	 * @return openId 用户openId
	 */	
	public static String GSDKGetUserName() {
		Logger.d("GSDKGetUserName called");
		return GSDKCore.getInstance().getOpenId();
	}

	/**
	 * 返回当前测速标识
	 * @return flag
	 */
	public static int GSDKGetSpeedFlag() {
		Logger.d("GSDKGetSpeedFlag called");
		return GSDKCore.getInstance().getSpeedFlag();
	}


	/**
	 * 添加数据
	 * @param key 名字
	 * @param value 数值
	 * @param remark 备注
	 */
	public static void GSDKAddData(String key, String value, String remark) {
		GSDKCore.getInstance().addData(key, value, remark);
	}

	/**
	 * 启动wifi Activity，并上报调用结果
	 * @param tag 消息
	 * @return 调用结果
	 */
	public static int GSDKStartWifiActivity(String tag) {
		// The helper's result code is returned unchanged after an event carrying it, the tag and
		// the user openid is sent. Whether that send succeeded is only logged.
		int ret = TMSDKWifiHelper.startWifiActivity();
		Map<String, String> args = new HashMap<String, String>();
		args.put("callret", String.valueOf(ret));
		args.put("tag", tag);
		args.put("openid", GSDKCore.getInstance().getUserOpenId());
		boolean isSucc = BeaconUserAction.onUserAction(BeaconUserAction.WIFISDK_REPORT_EVENT_NAME, true, 0, -1, args, true);
		Logger.d("StartWifiActivity called, ret:" + ret + ",beaconret:" + isSucc);
		return ret;
	}

	/**
	 * 启动wifi Activity，并上报调用结果
	 * @param activity activity
	 * @param tag 消息
	 * @return 调用结果
	 */
	public static int GSDKStartWifiActivity(Activity activity, String tag) {
		// Same reporting as the no-argument variant, but the given Activity is used for the
		// launch.
		int ret = TMSDKWifiHelper.startWifiActivity(activity);
		Map<String, String> args = new HashMap<String, String>();
		args.put("callret", String.valueOf(ret));
		args.put("tag", tag);
		args.put("openid", GSDKCore.getInstance().getUserOpenId());
		boolean isSucc = BeaconUserAction.onUserAction(BeaconUserAction.WIFISDK_REPORT_EVENT_NAME, true, 0, -1, args, true);
		Logger.d("StartWifiActivity called, ret:" + ret + ",beaconret:" + isSucc);
		return ret;
	}

	public static void SetBandwidth(String startTime, String endTime, String spdUplink, String spdDownlink) {
		try {
			// The work runs on a new thread, and the arguments reach BandwidthTask in the order
			// end time, uplink, downlink, start time.
			new Thread(new BandwidthTask(endTime, spdUplink, spdDownlink, startTime)).start();
		} catch (Exception e) {
			Logger.w("SetBandwidth exception:" + e.getMessage());
		}
	}
	
	/** 
	* 设置底层SDK日志回调
	* @param logObserver 日志观察者
	 */
	public static void GSDKSetLogObserver(GSDKLogObserver logObserver) {
		// Sets the observer on Logger directly, with no initialization check.
		Logger.setLogObserver(logObserver);
	}
}
