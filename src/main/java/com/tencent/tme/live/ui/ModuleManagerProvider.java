/*
 * Exposes a ModuleManager; PageModule implements this by delegating to its activity.
 */
package com.tencent.tme.live.ui;

public interface ModuleManagerProvider {
    ModuleManager getModuleManager();
}
