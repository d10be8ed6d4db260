/*
 * Redirects the class loader's native library search to the extracted ABI directory, but only when
 * the packaged resource archive exists. The Application entry point assigns RD_Path.context first,
 * because every path depends on it.
 */
package com.garlavel.resources;

import android.app.Application;
import android.util.Log;

import java.io.File;

// 目的：用于判断需要挂接到哪个ABI目录解压出来的res文件下
// 挂接完后，load libunity.so时搜索路径就会改为RES解压出文件目录
public class RD_Hooker {
    private static final String TAG = "Resources";
    public static void HookNativeLibraryPathInApplication(Application context)
    {
        RD_Path.context = context;
        try {
        	// Any failure is printed and swallowed, so application startup continues with the
        	// default library path.
        	hookNativeLibraryPath();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

	public static void hookNativeLibraryPath() throws Throwable {
		if (!RD_FileHelper.isExists(RD_Path.getResourcesInputPath())) {
			return;
		}
		String soPath = RD_Path.getResourcesOutputABIPath();
		Log.d(TAG, "hook library path：" + soPath);
		RD_ClassLoaderHooker.installNativeLibraryPath(RD_Path.context.getClassLoader(), new File(soPath));
	}
}
