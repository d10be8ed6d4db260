/*
 * Shared entry point that picks one StatusBarAdapter on the first apply call and forwards every
 * apply to it. The choice depends on the static sdkInt, which getInstance refreshes from
 * DeviceInfo each time it runs. If getInstance has never run, sdkInt is 0 and the default provider
 * is chosen. Below API 26 the default provider is used, API 26 and 27 choose by vendor, and API 28
 * and up choose between two display cutout providers.
 */
package com.tencent.tme.live.window;

import android.text.TextUtils;
import android.view.Window;

import com.tencent.tme.live.device.DeviceInfo;
import com.tencent.tme.live.notch.DefaultNotchProvider;
import com.tencent.tme.live.notch.DisplayCutoutNotchProvider;
import com.tencent.tme.live.notch.DisplayCutoutNotchProviderV2;
import com.tencent.tme.live.notch.FtNotchProvider;
import com.tencent.tme.live.notch.HuaweiNotchProvider;
import com.tencent.tme.live.notch.MiuiStatusBarImpl;
import com.tencent.tme.live.notch.OppoNotchProvider;
import com.tencent.tme.live.notch.SamsungStatusBarImpl;
import com.tencent.tme.live.statusbar.StatusBarAdapter;
import com.tencent.tme.live.statusbar.StatusBarCallback;
import com.tencent.tme.live.systemui.SystemPropertyReader;
import com.tencent.tme.live.systemui.SystemUiHolder;

public class StatusBarManager {
    public static int sdkInt;
    public StatusBarAdapter impl = null;
    public static StatusBarManager instance;

    /**
     * The adapter stays cached in impl, so later changes to sdkInt or device properties do not
     * replace it.
     */
    public void apply(Window window, StatusBarCallback callback) {
        if (this.impl == null) {
            StatusBarAdapter adapter = this.impl;
            if (adapter == null) {
                // Choose the adapter once, by SDK level and device vendor
                if (sdkInt < 26) {
                    this.impl = new DefaultNotchProvider();
                } else {
                    // Double-checked locking creates the SystemUiHolder singleton once for API 26
                    // and up, before any vendor check.
                    if (SystemUiHolder.instance == null) {
                        synchronized (SystemUiHolder.class) {
                            if (SystemUiHolder.instance == null) {
                                SystemUiHolder.instance = new SystemUiHolder();
                            }
                        }
                    }
                    if (sdkInt < 28) {
                        String manufacturer = DeviceInfo.manufacturer;
                        // The HUAWEI match is a case-sensitive substring test, while oppo and
                        // samsung below use case-insensitive equality. The first true test wins,
                        // so an API 27 samsung device with empty MIUI and vivo properties gets
                        // SamsungStatusBarImpl.
                        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI")) {
                            this.impl = new HuaweiNotchProvider();
                        } else if (!TextUtils.isEmpty(SystemPropertyReader.getInstance().getProperty("ro.miui.ui.version.name"))) {
                            this.impl = new MiuiStatusBarImpl();
                        } else if (!TextUtils.isEmpty(SystemPropertyReader.getInstance().getProperty("ro.vivo.os.name"))) {
                            this.impl = new FtNotchProvider();
                        } else if ("oppo".equalsIgnoreCase(DeviceInfo.manufacturer)) {
                            this.impl = new OppoNotchProvider();
                        } else if ("samsung".equalsIgnoreCase(DeviceInfo.manufacturer)) {
                            this.impl = new SamsungStatusBarImpl();
                        } else {
                            this.impl = new DefaultNotchProvider();
                        }
                    } else {
                        // DisplayCutout is part of the platform from API 28, so only HUAWEI
                        // devices are split out here.
                        String manufacturer = DeviceInfo.manufacturer;
                        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI")) {
                            this.impl = new DisplayCutoutNotchProvider();
                        } else {
                            this.impl = new DisplayCutoutNotchProviderV2();
                        }
                    }
                }
            }
        }
        StatusBarAdapter statusBarAdapter = this.impl;
        if (statusBarAdapter != null) {
            statusBarAdapter.apply(window, callback);
        }
    }

    public static StatusBarManager getInstance() {
        // sdkInt is overwritten on every call, even when the instance already exists.
        sdkInt = DeviceInfo.sdkInt;
        if (instance == null) {
            synchronized (StatusBarManager.class) {
                if (instance == null) {
                    instance = new StatusBarManager();
                }
            }
        }
        return instance;
    }
}
