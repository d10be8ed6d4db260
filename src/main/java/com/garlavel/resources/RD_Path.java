/*
 * Builds the file-system paths used by resource extraction from the static Application context,
 * which must be assigned before any getter runs. Extracted files live under the internal
 * "Resources" directory, in a subfolder named by the app version code, with one subfolder per ABI
 * for libraries. For example, version 42 on a 64-bit device gives .../Resources/42/arm64-v8a. The
 * two library paths are cached in static fields after their first use.
 */
package com.garlavel.resources;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garlavel.util.Logger;
import com.garlavel.util.ProcessUtil;

import java.io.File;

public class RD_Path {

    private final static String TAG = "Resources";
    public static Application context;

    /**
     * Once filled, these are reused for the life of the process, so they reflect the version and
     * ABI seen on the first call.
     */
    static String libUnitySOPath = "";
    static String libIl2CppSOPath = "";
    public static final String md5FileName = "res.data";

    // check so exists
    public static boolean checkSOExists() {
            boolean isUnityExists = RD_FileHelper.isExists(getUnityLibPath());
            boolean isIl2CppExists = RD_FileHelper.isExists(getIl2CppLibPath());
            Logger.d(TAG,"checkSOExists lib unity = "+getUnityLibPath()+", exists = "+isUnityExists
                    + ", lib il2cpp = "+getIl2CppLibPath()+", exists = "+isIl2CppExists);
            return isUnityExists && isIl2CppExists;
    }

    public static String getUnityLibPath(){
        if (TextUtils.isEmpty(libUnitySOPath)) {
            libUnitySOPath = getResourcesOutputABIPath() + File.separator + "libunity.so";
        }
        return libUnitySOPath;
    }

    public static String getIl2CppLibPath(){
        if (TextUtils.isEmpty(libIl2CppSOPath)) {
            libIl2CppSOPath = getResourcesOutputABIPath() + File.separator + "libil2cpp.so";
        }
        return libIl2CppSOPath;
    }

    public static String getResourcesOutputABIPath() {
        return getResourcesOutputPath() + File.separator + getABIString();
    }

    public static String getABIString() {
        String abi = "arm64-v8a";
        // Only two ABIs are chosen: arm64-v8a when the process is 64-bit, otherwise armeabi-v7a.
        // The same string is also the key into the manifest JSON.
        if (!ProcessUtil.is64Bit(context))
            abi = "armeabi-v7a";

        return abi;
    }

    // 需要解压的资源包路径
    public static String getResourcesInputPath() {
        // The archive to extract is packaged as libResources.so in the app's native library
        // directory.
        return context.getApplicationInfo().nativeLibraryDir + File.separator + "libResources.so";
    }

    // 资源的最终路径，会包含版本号信息
    public static String getResourcesOutputPath() {
        return getResourcesPath() + File.separator + getCurResVersion();
    }

    // 资源跟目录，不会包含版本信息
    public static String getResourcesPath() {
        return RD_FileHelper.getInternalFilesDir(context,"Resources").getAbsolutePath();
    }

    // 获取当前应用内部版本号信息（VersionCode）
    public static String getCurResVersion() {
        String versionCode = "NoVersion";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode is used from API 28 (P) onward, and the int versionCode field is
            // used below that. On any failure the result is "NoVersion", so files go under
            // .../Resources/NoVersion.
            versionCode = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ?
                    String.valueOf(packageInfo.getLongVersionCode())
                    : String.valueOf(packageInfo.versionCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
