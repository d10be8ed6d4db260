/*
 * Holds one process-wide record of engine and graphics metadata. initialize overwrites it and the
 * getters read it. getGpuInfo resolves GPU vendor, renderer and version in a fixed order: the
 * in-memory values, then the "apm_cfg" SharedPreferences cache, then live OpenGL ES or native
 * Vulkan queries, whose result is written back to the cache. The static methods are synchronized
 * on the class, so they change the shared instance one at a time. The instance getters are not
 * synchronized.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.Logger;

public class EngineMetaInfoHandler {
    private static EngineMetaInfoHandler instance;

    private GpuInfo gpuInfo;
    private EngineType engineType;
    private String apiName;
    private int graphicsApi;
    private int graphicsMemInfo;
    private boolean graphicMT;
    private int supportRenderTargetCount;
    private boolean openGLES;
    private int debugBuild;

    static {
            // Placeholder values keep instance non-null and gpuInfo invalid until initialize runs.
            instance = new EngineMetaInfoHandler(EngineType.UnKnow, "NA", 0, "NA", "NA", "NA", 0, 0, 0, 0);
    }

    /**
     * Integer flags become true only when equal to 1; for example 2 gives false. debugBuild is not
     * set here and keeps its default of 0.
     */
    private EngineMetaInfoHandler(EngineType engineType, String api, int graphicsApi, String vendor,
                           String render, String version, int graphicMemInfo, int graphicMT, int supportRenderTargetCount,
                           int openGLES) {
        gpuInfo = new GpuInfo(vendor, render, version);
        this.engineType = engineType;
        apiName = api;
        this.graphicsApi = graphicsApi;
        this.graphicsMemInfo = graphicMemInfo;
        this.graphicMT = graphicMT == 1;
        this.supportRenderTargetCount = supportRenderTargetCount;
        this.openGLES = openGLES == 1;
    }

    /**
     * A null context, or keys that were never written, yield "NA". A partly written cache
     * therefore fails isValid.
     */
    static private synchronized GpuInfo readCachedGpuInfo(Context context) {
        if (context == null) {
            return new GpuInfo("NA", "NA", "NA");
        }

        String vendor = "NA";
        String render = "NA";
        String version = "NA";

        SharedPreferences spf = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (spf != null) {
            vendor = spf.getString("gpuvendor", "NA");
            render = spf.getString("gpurender", "NA");
            version = spf.getString("gpuversion", "NA");
        }

        return new GpuInfo(vendor, render, version);
    }

    /**
     * For Unity, it returns whatever initialize stored, even "NA" values, and never queries or
     * caches.
     */
    static public synchronized GpuInfo getGpuInfo(Context context, boolean fromMem) {
        try {
            if (instance.engineType == EngineType.Unity) {
                Logger.debug("Unity Engine");
                Logger.debug("Unity engine return gpu info");
                return instance.gpuInfo;
            }

            if (instance.gpuInfo.isValid()) {
                Logger.debug("ue engine, check gpu valid true");
                return instance.gpuInfo;
            }

            GpuInfo cachedGpuInfo = readCachedGpuInfo(context);
            // fromMem returns the cached copy, even an invalid one, without storing it in instance
            // or touching graphics APIs.
            if (fromMem) {
                return cachedGpuInfo;
            }

            if (cachedGpuInfo.isValid()) {
                Logger.debug("ue engine, gpu cached valid, return");
                instance.gpuInfo = cachedGpuInfo;
                return instance.gpuInfo;
            }

            Logger.verbose("Gfx info read by apis");
            if (instance.openGLES) {
                Logger.debug("UE OpenGLES");
                // A null from the GLES20 call is retried through GLES30, and a null from that call
                // becomes "NA".
                String render = GLES20.glGetString(GLES20.GL_RENDERER);
                String version = GLES20.glGetString(GLES20.GL_VERSION);
                String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                if (render == null) {
                    render = GLES30.glGetString(GLES20.GL_RENDERER);
                    if (render == null) {
                        render = "NA";
                    }
                }
                if (version == null) {
                    version = GLES30.glGetString(GLES20.GL_VERSION);
                    if (version == null) {
                        version = "NA";
                    }
                }
                if (vendor == null) {
                    vendor = GLES30.glGetString(GLES20.GL_VENDOR);
                    if (vendor == null) {
                        vendor = "NA";
                    }
                }
                // Updates the existing GpuInfo object in place, so callers already holding it see
                // the new values.
                instance.gpuInfo.setGpuDevice(vendor, render, version);
                Logger.debug("ue engine glse, write gpu info ");
            } else {
                Logger.debug("UE Vulkan");
                // The Vulkan path replaces the object instead, so earlier references keep the old
                // values.
                instance.gpuInfo = TApmNativeHelper.getGpuInfoByVulkan();
                Logger.debug("ue engine vulkan, write gpu info ");
            }
            // The result is cached even if some fields are "NA". Such a cache fails isValid later,
            // so the next call queries the graphics APIs again.
            writeGpuInfoCache(context, instance.gpuInfo);
        } catch (Exception exception) {
            // On an exception the current in-memory gpuInfo is returned, whatever state it is in.
            exception.printStackTrace();
        }

        return instance.gpuInfo;
    }

    private static synchronized void writeGpuInfoCache(Context context, GpuInfo info) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if(spf != null) {
            SharedPreferences.Editor editor = spf.edit();
            if(editor == null) {
                return;
            }

            editor.putString("gpuvendor", info.getVendor());
            editor.putString("gpurender", info.getRender());
            editor.putString("gpuversion", info.getVersion());

            // commit writes synchronously, so the cache is on disk before getGpuInfo returns.
            editor.commit();
            Logger.verbose("WriteGfxInfoInCache");
        } else {
            Logger.error("WriteGpuInfoInCache error");
        }
    }

    /**
     * Replaces every field, including debugBuild, so it should run before getGpuInfo for the
     * engine-type branch to take effect.
     */
    static public synchronized void initialize(EngineType engineType, String engineApiName, int graphicsApi, String gpuVendor,
                         String gpuRender, String gpuVersion, int graphicsMemInfo, int graphicsMT, int supportRenderTargetCount,
                         int openGLES, int debugBuild) {
        instance.gpuInfo = new GpuInfo(gpuVendor, gpuRender, gpuVersion);
        instance.engineType = engineType;
        instance.apiName = engineApiName;
        instance.graphicsApi = graphicsApi;
        instance.graphicsMemInfo = graphicsMemInfo;
        instance.graphicMT = graphicsMT == 1;
        instance.supportRenderTargetCount = supportRenderTargetCount;
        instance.openGLES = openGLES == 1;
        instance.debugBuild = debugBuild;
        // The engine type is logged by ordinal: Unity 0, Unreal 1, UnKnow 2.
        Logger.debug(String.format("GPU: %s %s %s\n EngineType: %d\n GraphicsApi: %d\nGraphicMemInfo: %d\n GraphicMT: %d\n SupportRenderTargetCount: %d\n OpenGLES: %d\n debugBuild: %d", gpuVendor, gpuRender, gpuVersion,
                engineType.ordinal(), graphicsApi, graphicsMemInfo, graphicsMT, supportRenderTargetCount, openGLES, debugBuild));
    }

    public static EngineMetaInfoHandler getInstance() {
        return instance;
    }

    /**
     * The getters read the static instance, not this. Since the constructor is private and called
     * only once, they are the same object.
     */
    public int getDebugBuild() {
        return instance.debugBuild;
    }

    public String getApiName() {
        return instance.apiName;
    }

    public int getGraphicsApi() {
        return instance.graphicsApi;
    }

    public int getGraphicsMemInfo() {
        return instance.graphicsMemInfo;
    }

    public int getSupportRenderTargetCount() {
        return instance.supportRenderTargetCount;
    }

    public boolean isGraphicMT() {
        return instance.graphicMT;
    }

    public boolean isOpenGLES() {
        return instance.openGLES;
    }

    public enum EngineType {
        Unity,
        Unreal,
        UnKnow
    }

    public static class GpuInfo {
        private String mVendor = "NA";
        private String mRender = "NA";
        private String mVersion = "NA";

        public GpuInfo(String vendor, String render, String version) {
            setGpuDevice(vendor, render, version);
        }

        public String getRender() {
            return mRender;
        }

        public String getVendor() {
            return mVendor;
        }

        public String getVersion() {
            return mVersion;
        }

        /**
         * Valid only when all three values are non-null and none is exactly "NA".
         */
        public boolean isValid() {
            return (mVendor != null && mRender != null && mVersion != null) &&
                    (!mVendor.equals("NA") && !mRender.equals("NA") && !mVersion.equals("NA"));
        }

        /**
         * Stores the values as given, nulls included; any null makes isValid false.
         */
        public void setGpuDevice(String vendor, String render, String version) {
            mVendor = vendor;
            mRender = render;
            mVersion = version;
        }
    }
}
