/*
 * Holds an activity's PageModules. addModule binds a module to a container view by id, optionally
 * inflates the module's layout, calls attachView and init, and then registers the module.
 * findModule looks a module up by its container id.
 */
package com.tencent.tme.live.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {

    public Activity activity;
    public List<PageModule> modules = new ArrayList<>();

    public ModuleManager(Activity activity) {
        this.activity = activity;
    }

    public ModuleManager addModule(int containerId, PageModule module) {
        module.containerId = containerId;
        // findViewById returns null for an unknown id; with a non-zero layout id, that null fails
        // both instanceof checks and throws IllegalArgumentException.
        module.view = activity.findViewById(containerId);
        module.activity = activity;
        // A layout id of 0 skips inflation, so attachView receives the container itself.
        if (module.getLayoutId() != 0) {
            if (module.view instanceof ViewPager) {
                // For a ViewPager the inflated layout is not added to the container; module.view
                // holds only the standalone inflated view.
                module.view = LayoutInflater.from(activity).inflate(module.getLayoutId(), null);
            } else if (module.view instanceof ViewGroup) {
                // the inflated layout goes into the container view
                View contentView = LayoutInflater.from(activity).inflate(module.getLayoutId(), null);
                ((ViewGroup) module.view).addView(contentView);
                module.view = contentView;
            } else {
                throw new IllegalArgumentException("ContainView must extends ViewGroup");
            }
        }
        module.attachView(module.view);
        module.init();
        // Modules are appended after init, so lifecycle dispatch follows registration order, and a
        // module whose init throws is never registered.
        modules.add(module);
        return this;
    }

    public PageModule findModule(int id) {
        for (PageModule p : modules) {
            // The first match wins when two modules share a container id; null is returned when
            // there is none.
            if (p.containerId == id) return p;
        }
        return null;
    }
}
