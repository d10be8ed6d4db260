/*
 * Routes an activity lifecycle callback, named by a string, to the PageModules of a ModuleManager
 * in list order. Only onPause, onResume, onBackPressed, onPreDestroy and onDestroy call a module
 * method. The other recognised names just walk the list, and unrecognised names do nothing.
 * onDestroy also tears the manager down.
 */
package com.tencent.tme.live.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.tme.live.ui.ModuleManager;
import com.tencent.tme.live.ui.PageModule;

import java.util.List;

public class LifecycleDispatcher {
    public static void dispatch(String methodName, ModuleManager moduleManager, Object... values) {
        // A null manager makes every dispatch a no-op.
        if (moduleManager == null) return;
        List<PageModule> pageModules = moduleManager.modules;
        // Callers pass arguments in values by position: a Bundle for the instance-state names, an
        // Intent for onNewIntent, and requestCode, resultCode and an Intent for onActivityResult.
        switch (methodName) {
            case "onStart":
                int size2 = pageModules.size();
                for (int i = 0; i < size2; i++) {
                    pageModules.get(i);
                }
                break;
            case "onRestart":
                int size3 = pageModules.size();
                for (int i = 0; i < size3; i++) {
                    pageModules.get(i);
                }
                break;
            case "onStop":
                int size6 = pageModules.size();
                for (int i = 0; i < size6; i++) {
                    pageModules.get(i);
                }
                break;
            case "onBackPressed":
                int size7 = pageModules.size();
                for (int i = 0; i < size7; i++) {
                    pageModules.get(i).onBackPressed();
                }
                break;
            case "onDestroy":
                int size10 = pageModules.size();
                for (int i = 0; i < size10; i++) {
                    PageModule pm = pageModules.get(i);
                    // Each module's onDestroy runs before its activity and view are cleared, so
                    // the module can still use them while cleaning up.
                    pm.onDestroy();
                    pm.activity = null;
                    pm.view = null;
                }
                // Afterwards the manager's modules and activity are null, so addModule and
                // findModule must not be called on it again.
                moduleManager.modules.clear();
                moduleManager.modules = null;
                moduleManager.activity = null;
                break;
            case "onPreDestroy":
                int size11 = pageModules.size();
                for (int i = 0; i < size11; i++) {
                    pageModules.get(i).onPreDestroy();
                }
                break;
            case "onPause":
                int size = pageModules.size();
                for (int i = 0; i < size; i++) {
                    pageModules.get(i).onPause();
                }
                break;
            case "onResume":
                int size1 = pageModules.size();
                for (int i = 0; i < size1; i++) {
                    pageModules.get(i).onResume();
                }
                break;
            case "onSaveInstanceState":
                int size4 = pageModules.size();
                for (int i = 0; i < size4; i++) {
                    // The cast runs once per module, so with an empty list a missing or wrongly
                    // typed argument never throws.
                    Bundle savedInstanceState = (Bundle) (values[0]);
                    pageModules.get(i);
                }
                break;
            case "onRestoreInstanceState":
                int size5 = pageModules.size();
                for (int i = 0; i < size5; i++) {
                    Bundle savedInstanceState = (Bundle) (values[0]);
                    pageModules.get(i);
                }
                break;
            case "onActivityResult":
                int size8 = pageModules.size();
                for (int i = 0; i < size8; i++) {
                    // parseInt on toString accepts an Integer or a numeric String; values {100,
                    // "-1", intent} give requestCode 100 and resultCode -1.
                    int requestCode = Integer.parseInt(values[0].toString());
                    int resultCode = Integer.parseInt(values[1].toString());
                    Intent data = (Intent) (values[2]);
                    pageModules.get(i);

                }
                break;
            case "onNewIntent":
                int size9 = pageModules.size();
                for (int i = 0; i < size9; i++) {
                    Intent intent = (Intent) (values[0]);
                    pageModules.get(i);
                }
                break;
        }
    }
}
