/*
 * Collects Android device, app, locale, storage, CPU, GPU, display, emulator and root indicators
 * and passes them to native code. The constructor does the work in a fixed order: `initDeviceInfo`
 * fills locale, time zone, storage, SDK and ABI fields, then app version, GPU, SoC, memory, CPU,
 * screen and VM probes are read. Everything is handed to `TApmNativeHelper.initNativeDeviceInfo`,
 * followed by the engine info. The static helpers read `/proc` and `/sys` files and can be called
 * on their own. The CPU frequency range is cached in a static field shared by all instances.
 */
package com.valneria.apm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valneria.apm.apm.EngineMetaInfoHandler;
import com.valneria.apm.jni.TApmNativeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Instance fields keep their declared defaults unless the constructor reaches the step that sets
 * them, so a failure partway leaves the later fields empty or zero.
 */
public class DeviceInfo2 {
    public String extraNote = "";
    public String manufacturer = "";
    public String model = "";
    public String brand = "";
    public String packageName = "";
    public long cpuCount = 0;
    /**
     * Holds MHz after the constructor converts the GHz value from `getCpuFreqRange`, for example
     * 2.42 GHz becomes about 2420.
     */
    public long cpuMaxFreq = 0;
    public long cpuMinFreq = 0;
    public String gpuVendor = "";
    public String gpuRenderer = "";
    public String gpuVersion = "";
    /**
     * Filled from `getSocName`, the same source as the public `chipsetName`.
     */
    private String socName = "";

    public int appVersionCode;
    public String appVersionName = "";
    public String appKey = "";
    public String externalFilesPath = "";
    /** Milliseconds between the memory samples taken while a level is open. */
    public int monitorConfig = 1000;

    public String chipsetName = "";
    public String osRelease = "";
    public long totalMemoryMb = 0;
    public int sdkVersion;
    public String buildId = "";
    public String buildType = "";
    public String kernelVersion = "";

    private String countryCode = "";
    private String languageCode = "";
    private String timeZoneId = "";
    private String timeZoneName = "";
    /**
     * Raw offset from UTC in seconds, without daylight saving.
     */
    private int timeZoneOffset = 0;

    private String cpuAbis = "";
    private String cpuFeatures = "";

    /**
     * Megabytes of the data partition, narrowed from the long values of `getStorageInfo`.
     */
    private int totalStorageMb;
    private int availableStorageMb;
    /**
     * Both are set to zero in `initDeviceInfo` and passed to native init unchanged.
     */
    private int spareSlotH;
    private int spareSlotI;
    
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Needed by `initDeviceInfo` and the GPU query, so it is assigned before either runs.
     */
    private Context context;

    public DeviceInfo2(Context context, String appKey) {
        this.context = context;
        try {
            // Must come first: it sets time zone, storage, `cpuAbis` and `sdkVersion`, which the
            // native call below reads.
            initDeviceInfo();
            Pair<String, Integer> verInfo = DeviceInfo2.getAppVersion(context);
            this.appVersionName = verInfo.getFirst();
            this.appVersionCode = verInfo.getSecond();
            this.appKey = appKey;

            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(this.context, true);
            this.gpuVendor = gpuInfo.getVendor();
            this.gpuRenderer = gpuInfo.getRender();
            this.gpuVersion = gpuInfo.getVersion();
            
            this.socName = DeviceInfo2.getSocName();
            
            ApmLog.info("SOC: " + this.socName);

            this.totalMemoryMb = getTotalMemoryMb();
            // A separate try so that a failure here only leaves the path empty instead of aborting
            // the rest of the constructor.
            try {
                File externalDir = context.getExternalFilesDir("");
                if (externalDir != null) {
                    externalFilesPath = externalDir.getPath();
                }
            } catch (Exception ex) {
                ApmLog.error("get external path error");
                externalFilesPath = "";
            }
		
            manufacturer = Build.MANUFACTURER;
            brand = Build.BRAND;
            model = Build.MODEL;
            packageName = context.getPackageName();
            cpuCount = getCpuCoreCount();
            // `getCpuFreqRange` returns (max, min) in GHz. Multiplying by 1000 gives MHz, so 2.42
            // becomes about 2420 after the int cast.
            cpuMaxFreq = (int) (getCpuFreqRange((int) cpuCount).getFirst() * 1000);
            // Calls `getCpuFreqRange` again; this second call returns the cached pair if the first
            // call found positive values for both.
            cpuMinFreq = (int) (getCpuFreqRange((int) cpuCount).getSecond() * 1000);
            chipsetName = getSocName();
            osRelease = Build.VERSION.RELEASE;
            // If the window manager is missing or throws, metrics keep their zero defaults, so
            // width, height and dpi are sent as 0.
            DisplayMetrics metrics = new DisplayMetrics();
            try {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
		    // `getRealMetrics` reports the full display size rather than the area left after
		    // system decorations.
		    wm.getDefaultDisplay().getRealMetrics(metrics);
		}
            } catch (Exception ex) {
	    		ApmLog.info("get display info error" + ex.getMessage());
            }
	    screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // First value is the bitmask of existing emulator paths, second the bitmask of matched
            // `/proc` probes.
            Pair<Long, Long> vmInfo = DeviceInfo2.readVmInfo();

            // Arguments are positional and must stay in the order the native side expects.
            TApmNativeHelper.initNativeDeviceInfo(buildType, buildId, manufacturer, model, cpuAbis, gpuVendor, 
                gpuRenderer, gpuVersion, (int) cpuCount,  (int) totalMemoryMb, (int) cpuMaxFreq, (int) cpuMinFreq, sdkVersion, osRelease,
                buildId, socName, totalStorageMb, availableStorageMb, spareSlotH, spareSlotI, countryCode,
                timeZoneId, cpuFeatures, kernelVersion, appKey, externalFilesPath,
                screenWidth, screenHeight, getRootScore(), metrics.xdpi, metrics.ydpi,
                DeviceInfo2.is5GHzSupported(context), timeZoneOffset, timeZoneName, languageCode, 
                vmInfo.getFirst(), vmInfo.getSecond());
            EngineMetaInfoHandler engineInfo = EngineMetaInfoHandler.getInstance();
            TApmNativeHelper.nativeSetEngineInfo(gpuVendor, gpuRenderer, gpuVersion, engineInfo.getApiName(),
                    engineInfo.getGraphicsApi(), engineInfo.getGraphicsMemInfo(),
                    engineInfo.isGraphicMT() ? 1 : 0, engineInfo.getSupportRenderTargetCount(),
                    engineInfo.isOpenGLES() ? 1 : 0, engineInfo.getDebugBuild());
        } catch (Exception ex) {
            // Any exception before this point skips both native calls, and the fields keep
            // whatever was set so far.
            ApmLog.error("init error: " + ex.getMessage());
        }
    }

    // --------------------------------------------------------
    // CPU Info
    // --------------------------------------------------------
    private static Pair<Float, Float> cpuFreqRangeCache = new Pair<>(-1F, -1F);
    
    /**
     * Selects whether `readCpuFreq` reads the `cpuinfo_min_freq` or the `cpuinfo_max_freq` sysfs
     * file of a core.
     */
    enum CpuFreqType {
        MIN,
        MAX
    }

    /**
     *
     * @param id cpu index.
     * @param type MIN or MAX.
     * @return frequency of cpu.
     */
    private static float readCpuFreq(int id, DeviceInfo2.CpuFreqType type) {
        // Returns GHz rounded up to two decimals, 0 for an empty file, and -1 when the file cannot
        // be read or parsed.
        String path;
        if (type == DeviceInfo2.CpuFreqType.MIN) {
            path = "/sys/devices/system/cpu/cpu" + id + "/cpufreq/cpuinfo_min_freq";
        } else if (type == DeviceInfo2.CpuFreqType.MAX) {
            path = "/sys/devices/system/cpu/cpu" + id + "/cpufreq/cpuinfo_max_freq";
        } else {
            return -1f;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)
            );
            String line = br.readLine();
            if (line == null) {
                return 0f;
            }
            line = line.trim();
            float ret;
            if ("".equals(line.trim())) {
                ret = 0f;
            } else {
                // The sysfs value is in kHz. For example, "1804800" becomes 1.8048 GHz, and
                // rounding up at scale 2 gives 1.81.
                float rs = Float.parseFloat(line.trim()) / 1000000.f;
                ret = new BigDecimal(rs).setScale(2, RoundingMode.UP).floatValue();
            }
            return ret;
        } catch (IOException e) {
            return -1f;
        } catch (NumberFormatException e) {
            return -1f;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    static Pair<Float, Float> getCpuFreqRange(int availableProcessors) {
        // Served from cache only when both values are positive, so a failed first scan is retried
        // on the next call.
        if (cpuFreqRangeCache.getFirst() > 0 && cpuFreqRangeCache.getSecond() > 0) return cpuFreqRangeCache;

        // `min` starts at a 10 GHz sentinel and shrinks to the lowest per-core maximum frequency
        // that was read.
        float min = 10.f;
        float max = 0;
        for (int i = 0; i < availableProcessors; i++) {
              
            // check the max freq
            float fmax = readCpuFreq(i, DeviceInfo2.CpuFreqType.MAX);
            // Values of 0.1 GHz or less, including the -1 error result, are ignored. For example,
            // cores with max 1.8, 1.8 and 2.42 give min 1.8 and max 2.42.
            if (fmax > 0.1f && fmax < min) {
                min = fmax;
            }

            if (fmax > 0.1f && max < fmax) {
                max = fmax;
            }
        }

        ApmLog.debug("FREQ: " + min + "  " + max);

        // Stored as (max, min). If no core was readable, (0, 10) is stored, which the check above
        // treats as not cached.
        cpuFreqRangeCache =  new Pair<>(max, min);
        return cpuFreqRangeCache;
    }
    // --------------------------------------------------------
    //         end of CPU Info
    // --------------------------------------------------------

    // --------------------------------------------------------
    // System Info
    // --------------------------------------------------------
    public static Pair<Long, Long> getStorageInfo(Context context) {
        // Measures the data partition; `context` is not used.
        File innerStorage = Environment.getDataDirectory();
        if (innerStorage == null) {
            return new Pair<>(0L, 0L);
        }
        return storageStats(innerStorage);
    }

    private static Pair<Long, Long> storageStats(File path) {
        if (path == null) {
            return new Pair<>(0L, 0L);
        }
        String strPath = path.getPath();
        StatFs stat = new StatFs(strPath);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Shifting right by 20 converts bytes to MB. For example, 1,000,000 blocks of 4096 bytes
        // is 4,096,000,000 bytes, which gives 3906 MB.
        return new Pair<>((totalBlocks * blockSize) >> 20, (availableBlocks * blockSize) >> 20);
    }

    // Most extra vm info are placed in /proc & /system/..., the boolean value are packet into a long.
    private static final String[] suBinaryPaths = {
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"
    };
    /**
     * Each path's index is its bit position in the first value of `readVmInfo`, so reordering or
     * inserting entries changes the meaning of the mask.
     */
    private static final String[] emulatorPaths = {
            "/system/lib/vbox",
            "/system/lib/ko",
            "/system/bin/qemud",
            "/system/bin/qemu-props",
            "/sys/bus/virtio",
            "/sys/class/misc/vbox",
            "/sys/class/misc/vhost",
            "/sys/class/misc/qemu",
    };
    /**
     * Each (file, substring) pair's index is its bit position in the second value of `readVmInfo`.
     * A file may appear in several probes and is reread for each.
     */
    private static final Pair<String, String>[] vmInfoProbes = new Pair[]{
            new Pair<>("/proc/iomem", "qemu-pipe"),
            new Pair<>("/proc/iomem", "goldfish"),
            new Pair<>("/proc/iomem", "vbox"),
            new Pair<>("/proc/ioports", "virtio"),
            new Pair<>("/proc/ioports", "goldfish"),
            new Pair<>("/proc/misc", "vbox"),
            new Pair<>("/proc/misc", "qemu"),
            new Pair<>("/proc/kallsyms", "goldfish"),
            new Pair<>("/proc/kallsyms", "qemu"),
            new Pair<>("/proc/kallsyms", "kvm"),
            new Pair<>("/proc/kallsyms", "vbox"),
    };

    /**
     * Substring match line by line. Returns false when the file is missing, when nothing matches,
     * or when reading fails (the error is logged).
     */
    private static boolean fileContains(String filePath, String content) {
        BufferedReader br = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) return false;

            String line;
            br = new BufferedReader(new FileReader(filePath));
            while ((line = br.readLine()) != null) {
                if (line.contains(content)) {
                    return true;
                }
            }

        } catch (Exception ex) {
            ApmLog.error(ex.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                ApmLog.error(ex.getMessage());
            }
        }

        return false;
    }

    public static Pair<Long, Long> readVmInfo() {
        // File exist info
        long fileExistVmInfo = 0;
        // File content info
        long fileContainsVmInfo = 0;

        try {
            for (int i = 0; i < emulatorPaths.length; ++i) {
                String sPath = emulatorPaths[i];
                File f = new File(sPath);
                if (f.exists()) {
                    // Sets bit i for each path found. For example, if `/system/bin/qemud` (index
                    // 2) and `/sys/bus/virtio` (index 4) exist, the mask is 4 + 16 = 20.
                    fileExistVmInfo += (1 << i);
                    ApmLog.verbose(sPath + " exist vm info file");
                }
            }

            for (int i = 0; i < vmInfoProbes.length; ++i) {
                Pair<String, String> probe = vmInfoProbes[i];
                if (fileContains(probe.getFirst(), probe.getSecond())) {
                    fileContainsVmInfo += (1 << i);
                    ApmLog.verbose(probe.getFirst() + " contains vm info " + probe.getSecond());
                }
            }
        } catch (Throwable ex) {
            ApmLog.error(ex.getMessage());
        }

        // Probes that ran before an error are still reflected in the returned masks.
        return new Pair<>(fileExistVmInfo, fileContainsVmInfo);
    }

    public static int getCpuCoreCount() {
        // 8 is used when the directory cannot be listed, when the count is 0, or when it is 32 or
        // more.
        int cores = 8;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            if (files != null) {
                cores = files.length;
            }
        } catch (Exception e) {
            // keep the default count
        }
        if (cores >= 32) {
            cores = 8;
        }
        return cores > 0 ? cores : 8;
    }

    public static Pair<String, Integer> getAppVersion(Context ctx) {
        // Returns ("N/A", -1) when there is no context, application info or package manager, or
        // when the package lookup fails or has no version name.
        if (ctx == null || ctx.getApplicationInfo() == null) {
            return new Pair<>("N/A", -1);
        }
        PackageInfo packageInfo = null;
        PackageManager pm = ctx.getPackageManager();
        if (null == pm) {
            return new Pair<>("N/A", -1);
        }
        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null && packageInfo.versionName != null
                ? new Pair<>(packageInfo.versionName, packageInfo.versionCode) : new Pair<>("N/A", -1);
    }

    /**
     * Reads the "Hardware" line of /proc/cpuinfo, dropping the Qualcomm vendor prefix.
     */
    public static String getSocName() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/cpuinfo"), StandardCharsets.UTF_8), 8192
            );
            String line = null;
            while ((line = br.readLine()) != null) {
                // Only the first line containing "Hardware" is used; the value is the text after
                // the first colon.
                if (line.contains("Hardware")) {
                    String[] values = line.split(":");
                    if (values == null || values.length < 2) {
                        return "NA";
                    }
                    String hardware = values[1];
                    if (hardware == null) {
                        return "NA";
                    }
                    hardware = hardware.trim().toLowerCase(Locale.ENGLISH);
                    // The prefix is 27 characters long. For example, "Hardware : Qualcomm
                    // Technologies, Inc ABC" yields "abc". A value that is only the prefix returns
                    // "NA".
                    if (hardware.startsWith("qualcomm technologies, inc ")) {
                        if (hardware.length() > 27) {
                            hardware = hardware.substring(27).trim();
                            if (hardware == null || hardware.length() == 0) {
                                return "NA";
                            }
                        }
                    }
                    return hardware;
                }
            }
            // "NA" means no usable Hardware line was found, while "N/A" means reading
            // `/proc/cpuinfo` threw an exception.
            return "NA";
        } catch (Exception e) {
            return "N/A";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean is5GHzSupported(Context context) {
        // Queries `WifiManager` for 5 GHz band support; the result is passed to native init as a
        // boolean.
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).is5GHzBandSupported();
    }

    public static int getTotalMemoryMb() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/meminfo"), StandardCharsets.UTF_8), 8192);
            String line = br.readLine();
            if (line == null) { return 0; }
            // Uses only the first line of `/proc/meminfo`. For example, "MemTotal: 7864320 kB"
            // splits into three tokens, and 7864320 kB >> 10 gives 7680 MB.
            String[] values = line.split("\\s+");
            if (values == null || values.length < 1) { return -1; }

            int memory = Integer.valueOf(values[1]);
            return memory >> 10; // kb to mb
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when reading or parsing fails, because the empty catch falls through to here.
        return -1;
    }

    public static boolean isX86() {
        // ABIs are concatenated without separators, so this matches any entry containing "x86",
        // including "x86_64".
        String abiList = getAbiList();
        String lowAbi = abiList.toLowerCase();
        return lowAbi.contains("x86");
    }

    /**
     * @return 100 if machine was build for debugging, or score < 100.
     */
    public static int getRootScore() {
        boolean rooted = false;
        // Counts the one-based position of the first `su` path that exists. For example, if
        // `/sbin/su` is found first the score is 3, and the maximum is 18.
        int fileNumber = 1;
        // Super user
        for (String path : suBinaryPaths) {
            if (new File(path).exists()) {
                rooted = true;
                break;
            }
            ++fileNumber;
        }

        String tags = Build.TAGS;
        // A build signed with test keys scores 100, whether or not an `su` binary was found.
        if (tags != null && tags.contains("test-keys")) {
            return 100;
        }

        if (!rooted) {
            // No path exists, so the counter, which has run past the end of the list, is reset to
            // 0.
            fileNumber = 0;
        }

        return fileNumber;
    }

    private static String getAbiList() {
        StringBuffer abiInfo = new StringBuffer();
        String[] abis = android.os.Build.SUPPORTED_ABIS;
        if (abis == null) {
            return "na";
        }

        // Entries are joined with no separator, for example "arm64-v8a" and "armeabi-v7a" become
        // "arm64-v8aarmeabi-v7a".
        for (int i = 0; i < abis.length; i++) {
            abiInfo.append(abis[i]);
        }

        return abiInfo.toString();
    }

    private void initDeviceInfo() {
        this.countryCode = Locale.getDefault().getCountry();
        if (countryCode == null) {
            countryCode = "";
        }

        languageCode = Locale.getDefault().getLanguage();

        TimeZone tz = TimeZone.getDefault();
        this.timeZoneId = tz.getID();
        this.timeZoneName = tz.getDisplayName(false, TimeZone.SHORT);
        // Milliseconds to seconds. For example, UTC+8 is 28,800,000 ms, which becomes 28800.
        this.timeZoneOffset = tz.getRawOffset() / 1000;
        if (timeZoneId == null) timeZoneId = "";

        Pair<Long, Long> storageInfoPair = DeviceInfo2.getStorageInfo(context);
        // `intValue` narrows the MB counts, which fit in an int for storage sizes up to about 2
        // PB.
        totalStorageMb = storageInfoPair.getFirst().intValue();
        availableStorageMb = storageInfoPair.getSecond().intValue();

        spareSlotH = 0;
        spareSlotI = 0;

        sdkVersion = Build.VERSION.SDK_INT;

        cpuAbis = getAbiList();
        // Sets the GPU fields here as well; the constructor queries the GPU again afterwards and
        // overwrites them.
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, true);
        gpuVendor = gpuInfo.getVendor();
        gpuRenderer = gpuInfo.getRender();
        gpuVersion = gpuInfo.getVersion();
    }
}
