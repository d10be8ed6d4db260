package com.valneria.apm.jni;

import com.valneria.apm.apm.EngineMetaInfoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the APM SDK's native library (a JNI facade whose library can't be had). It records
 * each call with its arguments, and answers the cloud-control lookups from values a caller may set
 * (the default value otherwise), like the native cloud-control service would.
 */
public class TApmNativeHelper {
    /** Each call as {method name, arguments...}, oldest first. */
    public static final List<Object[]> calls = new ArrayList<Object[]>();
    /** Cloud-control values by key; a key that is absent answers the caller's default. */
    public static final Map<String, Object> ccValues = new HashMap<String, Object>();
    public static int batteryTemp = 0;
    public static EngineMetaInfoHandler.GpuInfo vulkanGpuInfo = new EngineMetaInfoHandler.GpuInfo("NA", "NA", "NA");

    private static void record(String method, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The recorded calls of one method, each as its argument list. */
    public static List<List<Object>> callsOf(String method) {
        List<List<Object>> result = new ArrayList<List<Object>>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    result.add(Arrays.asList(call).subList(1, call.length));
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cc(String method, String key, T defVal) {
        record(method, key, defVal);
        synchronized (ccValues) {
            return ccValues.containsKey(key) ? (T) ccValues.get(key) : defVal;
        }
    }

    public static void SetCsDeviceId(String id) { record("SetCsDeviceId", id); }
    public static void setOpenId(String openId) { record("setOpenId", openId); }
    public static void setQuality(int quality, int ultraLow) { record("setQuality", quality, ultraLow); }
    public static void setDeviceClass(int deviceClass) { record("setDeviceClass", deviceClass); }
    public static void traceRoute(String scene) { record("traceRoute", scene); }
    public static void nativeSetGfxInfo(String vendor, String render, String version) { record("nativeSetGfxInfo", vendor, render, version); }
    public static void setGameActivity(String name) { record("setGameActivity", name); }
    public static void startNativeMonitoring() { record("startNativeMonitoring"); }
    public static void levelControl(int id, int op, int quality, String name, String extra) { record("levelControl", id, op, quality, name, extra); }
    public static void postPause(int state) { record("postPause", state); }
    public static void setRevisedVersion(String version) { record("setRevisedVersion", version); }
    public static void enableDebugMode() { record("enableDebugMode"); }
    public static void setTargetFramerate(int fps) { record("setTargetFramerate", fps); }
    public static void postCoordinates(float x, float y, float rx, float ry, float ratioX, float ratioY) { record("postCoordinates", x, y, rx, ry, ratioX, ratioY); }
    public static void postEvent(int eid, String meta) { record("postEvent", eid, meta); }
    public static void readLowMemInfoMmap() { record("readLowMemInfoMmap"); }
    public static void syncServerTime(long serverTime, long localTime, int unit) { record("syncServerTime", serverTime, localTime, unit); }

    public static void packetAndSendByTDM(String name, int a, int b, int c, String d, int netState, long time, int e,
                                          int random, boolean powerEnabled, String deviceId, boolean mainEnabled, String extra) {
        record("packetAndSendByTDM", name, a, b, c, d, netState, time, e, random, powerEnabled, deviceId, mainEnabled, extra);
    }

    public static void setLocalStrategy(int type, boolean enabled) { record("setLocalStrategy", type, enabled); }

    public static int getNativeBatteryTemp() {
        record("getNativeBatteryTemp");
        return batteryTemp;
    }

    public static EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan() {
        record("getGpuInfoByVulkan");
        return vulkanGpuInfo;
    }

    public static void initNativeSession(String appKey, int sdkVersion, String sdkVersionName, String appVersion, int scene,
                                         int platform, int startTime, int randomSeed, String url, String sessionId,
                                         String deviceId, long uuidHigh, long uuidLow, int buildDate, boolean inBackground) {
        record("initNativeSession", appKey, sdkVersion, sdkVersionName, appVersion, scene, platform, startTime, randomSeed,
                url, sessionId, deviceId, uuidHigh, uuidLow, buildDate, inBackground);
    }

    public static void setCosFilePath(String path) { record("setCosFilePath", path); }
    public static double getDoubleByCCService(String key, double defVal) { return cc("getDoubleByCCService", key, defVal); }
    public static int getIntByCCService(String key, int defVal) { return cc("getIntByCCService", key, defVal); }
    public static long getLongByCCService(String key, long defVal) { return cc("getLongByCCService", key, defVal); }
    public static boolean getBoolByCCService(String key, boolean defVal) { return cc("getBoolByCCService", key, defVal); }
    public static String getStringByCCService(String key, String defVal) { return cc("getStringByCCService", key, defVal); }

    public static void initNativeDeviceInfo(String buildType, String buildId, String manufacturer, String model, String cpuAbis,
                                            String gpuVendor, String gpuRenderer, String gpuVersion, int cpuCount, int totalMemoryMb,
                                            int cpuMaxFreq, int cpuMinFreq, int sdkVersion, String osRelease, String buildId2,
                                            String socName, int totalStorageMb, int availableStorageMb, int spareSlotH, int spareSlotI,
                                            String countryCode, String timeZoneId, String cpuFeatures, String kernelVersion,
                                            String appKey, String externalFilesPath, int screenWidth, int screenHeight, int rootScore,
                                            float xdpi, float ydpi, boolean wifi5G, int timeZoneOffset, String timeZoneName,
                                            String languageCode, long vmFileInfo, long vmContentInfo) {
        record("initNativeDeviceInfo", buildType, buildId, manufacturer, model, cpuAbis, gpuVendor, gpuRenderer, gpuVersion,
                cpuCount, totalMemoryMb, cpuMaxFreq, cpuMinFreq, sdkVersion, osRelease, buildId2, socName, totalStorageMb,
                availableStorageMb, spareSlotH, spareSlotI, countryCode, timeZoneId, cpuFeatures, kernelVersion, appKey,
                externalFilesPath, screenWidth, screenHeight, rootScore, xdpi, ydpi, wifi5G, timeZoneOffset, timeZoneName,
                languageCode, vmFileInfo, vmContentInfo);
    }

    public static void nativeSetEngineInfo(String vendor, String renderer, String version, String apiName, int graphicsApi,
                                           int graphicsMemInfo, int graphicMT, int renderTargetCount, int openGLES, int debugBuild) {
        record("nativeSetEngineInfo", vendor, renderer, version, apiName, graphicsApi, graphicsMemInfo, graphicMT,
                renderTargetCount, openGLES, debugBuild);
    }

    public static void saveScreenCapturePng(byte[] data) { record("saveScreenCapturePng", (Object) data); }
}
