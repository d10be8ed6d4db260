/*
 * Runs three start-up calls in Application.onCreate, which runs once per process before any
 * activity is created.
 */
package com.garlavel.allstar;

import android.app.Application;

import com.garlavel.resources.RD_Hooker;
import com.garlavel.util.ProcessUtil;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RD_Hooker.HookNativeLibraryPathInApplication(this);
        ProcessUtil.registerActivityLife(this);
        CrashSDKLauncher.init(this);
    }
}
