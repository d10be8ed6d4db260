/*
 * Keeps one lazily created APM session per process. init records the app key, the start time, a
 * random seed and a new random session id, loads or creates a device id that persists across runs,
 * and then passes all of it to the native layer in one call. The device id string and its two
 * 64-bit halves are stored together in private SharedPreferences. The session id changes on every
 * init call. The initialized flag is set only by markInitialized, never by init.
 */
package com.valneria.apm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.ApmLog;

import java.util.Random;
import java.util.UUID;

/**
 * <p>
 * 功能描述:管理APM切面的会话,包含APM上报配置和创建APM当前会话
 * <p>
 *
 */

public class SessionManager {

    /**
     * volatile makes the double-checked locking in getInstance safe, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile SessionManager instance = null;
    private long startTimeMillis = 0;
    private long uuidHigh = 0;
    private long uuidLow = 0;
    private String sessionId = "";
    private String deviceId = "";
    private String appKey = "";
    private String uploadUrl = "";
    private String appVersion = "";
    private int scene = 0;
    private int platform = 0;
    private int randomSeed = 0;
    private boolean initialized = false;

    private void loadOrCreateUuid(Context context) {
        // These defaults stay in place when the preferences object is null, so the native layer
        // then receives "NA" and two zero halves.
        deviceId = "NA";
        uuidHigh = 0;
        uuidLow = 0;
        SharedPreferences configSP = context.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        if (configSP == null) {
            return;
        }
        uuidHigh = configSP.getLong("tri_uuid_high", 0);
        uuidLow = configSP.getLong("tri_uuid_low", 0);
        deviceId = configSP.getString("tri_uuid_str", "NA");
        // If any one of the three stored values is missing, all three are replaced together. For
        // example, stored halves with a string of "NA" still produce a new UUID, so the halves and
        // the string always describe the same id.
        if (uuidHigh == 0 || uuidLow == 0 || "NA".equals(deviceId)) {
            // first init, create new
            final UUID uuid = UUID.randomUUID();
            uuidHigh = uuid.getMostSignificantBits();
            uuidLow = uuid.getLeastSignificantBits();
            deviceId = uuid.toString();
            ApmLog.info("valneria did: " + deviceId);
            SharedPreferences.Editor editor = configSP.edit();
            if (editor != null) {
                editor.putLong("tri_uuid_high", uuidHigh);
                editor.putLong("tri_uuid_low", uuidLow);
                editor.putString("tri_uuid_str", deviceId);
                // commit writes synchronously, so the new id is saved before init hands deviceId
                // to the native layer.
                editor.commit();
            }
        }
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * init does not set this flag, so isInitialized stays false until a caller invokes this method
     * separately.
     */
    public void markInitialized() {
        initialized = true;
    }

    /* 初始化：生成本次会话信息 */
    public void init(Context context, String key, String url, String version, int sceneId, String appName, boolean isInBackground) {
        appKey = key;
        // Kept in milliseconds but handed to native as whole seconds in an int. For example,
        // 1700000000123 ms becomes 1700000000.
        startTimeMillis = System.currentTimeMillis();
        randomSeed = (new Random()).nextInt();
        // A new session id is made on every call, while the device id below is reused from
        // storage.
        sessionId = UUID.randomUUID().toString();

        /* load or create deviceId */
        loadOrCreateUuid(context);

        uploadUrl = url;
        appVersion = version;
        scene = sceneId;
        // Platform code is 8 by default and 0 when appName matches the checked name, ignoring
        // case. A null appName keeps 8.
        platform = 8;
        // 0是Unity
        if ("unity".equalsIgnoreCase(appName)) {
            platform = 0;
        }

        /* 将会话信息同步到native层 */
        TApmNativeHelper.initNativeSession(appKey, 839,
                "8.3.9.2.3.3", appVersion, scene,
                platform, (int)(startTimeMillis / 1000L),
                randomSeed, uploadUrl, sessionId, deviceId, uuidHigh, uuidLow, 20251209, isInBackground);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isInitialized() {
        return initialized;
    }

}
