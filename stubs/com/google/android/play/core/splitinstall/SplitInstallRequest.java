/*
 * Holds only module names; the real request also takes languages via addLanguage.
 */
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Core's install request (part of the split-install stand-in). */
public class SplitInstallRequest {
    final List<String> moduleNames;

    private SplitInstallRequest(List<String> moduleNames) {
        this.moduleNames = moduleNames;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<String> moduleNames = new ArrayList<String>();

        public Builder addModule(String moduleName) {
            moduleNames.add(moduleName);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(moduleNames);
        }
    }
}
