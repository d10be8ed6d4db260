/*
 * Singleton that runs ping and trace tasks one at a time on a single HandlerThread and relays
 * their results to native code. Start must come before Ping or Tracert, which post a task and
 * return the caller's tag, or -1 before Start. Each task later calls onPing or onTracert on the
 * worker thread, and these forward to the native notify methods.
 */
package com.dorlevo.nettool;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;

public class NetworkRunner {
	public static final NetworkRunner Instance = new NetworkRunner();
	private boolean mInited = false;
	private HandlerThread mWorkThread = null;
	private Handler mWorkHandler = null;
	private NetworkRunner()
	{
	}
	
	/**
	 * Repeated calls do nothing until Stop clears mInited; a Start after Stop creates a new worker
	 * thread.
	 */
	public void Start()
	{
		if (mInited) {
			return;
		}
		Log.d(NetworkDefine.NetTool_Log_Tag, "Start Runner");
		mWorkThread = new HandlerThread("NetworkTools");
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());
		mInited = true;
	}
	
	public void Stop()
	{
		Log.d(NetworkDefine.NetTool_Log_Tag, "Stop Runner");
		if (!mInited) {
			return;
		}
		mWorkThread.interrupt();
		// quitSafely still runs tasks already posted, then ends the looper.
		mWorkThread.quitSafely();
		mInited = false;
	}
	
	public int Ping(int tag, String destIP, int destPort, int overtime, int pingCnt)
	{
		if (!mInited) {
			Log.w(NetworkDefine.NetTool_Log_Tag, "Ping: Java Runner not start");
			return -1;
		}
		Runnable runner = new NetworkRunnerPing(tag, destIP, destPort, overtime, pingCnt);
		mWorkHandler.post(runner);
		return tag;
	}
	
	public int Tracert(int tag, String destIP, int destPort, int overtime, int maxhops, int pingCnt)
	{
		if (!mInited) {
			Log.w(NetworkDefine.NetTool_Log_Tag, "Tracert: Java Runner not start");
			return -1;
		}
		Runnable runner = new NetworkRunnerTracert(tag, destIP, destPort, overtime, maxhops, pingCnt);
		mWorkHandler.post(runner);
		return tag;
	}
	
	public void onPing(int cookie, int errcode, int sendcnt, int recvcnt, int minOvertime, int maxOvertime, int avgOvertime, String ip) {
		notifyPing(cookie, errcode, sendcnt, recvcnt, minOvertime, maxOvertime, avgOvertime, ip);
	}
	
	public void onTracert(int cookie, int errcode, String ip, ArrayList<String> info) {
		notifyTracert(cookie, errcode, ip, info);
	}
	
	/**
	 * Native methods; calling one before its JNI implementation is linked throws
	 * UnsatisfiedLinkError.
	 */
	private native void notifyPing(int cookie, int errcode, int sendcnt, int recvcnt, int minOvertime, int maxOvertime, int avgOvertime, String ip);
	private native void notifyTracert(int cookie, int errcode, String ip, ArrayList<String> info);
}
