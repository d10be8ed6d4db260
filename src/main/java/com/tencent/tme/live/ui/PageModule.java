/*
 * Base for one page section managed by ModuleManager. The manager sets activity, view and
 * containerId, then calls attachView and init. The lifecycle hooks default to doing nothing.
 */
package com.tencent.tme.live.ui;

import android.app.Activity;
import android.view.View;

public abstract class PageModule implements ModuleManagerProvider {
    public Activity activity;
    public View view;
    public int containerId;
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PageModule() {
    }

    public abstract void attachView(View contentView);

    public abstract void init();

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void onPreDestroy() {

    }

    public void onBackPressed() {

    }

    public abstract int getLayoutId();

    @Override
    public ModuleManager getModuleManager() {
        // The host activity must implement ModuleManagerProvider, otherwise a ClassCastException
        // is thrown. After onDestroy dispatch has nulled activity, this call throws
        // NullPointerException.
        return ((ModuleManagerProvider) activity).getModuleManager();
    }

}
