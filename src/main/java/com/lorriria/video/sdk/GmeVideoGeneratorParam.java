/*
 * Carries a source path, a destination path and the ordered time ranges to a generator. Instances
 * come only from Builder, whose build hands over its fields.
 */
package com.lorriria.video.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * What to generate: the time ranges of the source (ms) that make the new video, in order.
 */
public class GmeVideoGeneratorParam {
    public final List<IGmeVideoEditControl.TimeConfig> timeList;
    public final String srcPath;
    public final String dstPath;

    private GmeVideoGeneratorParam(Builder builder) {
        timeList = builder.timeList;
        srcPath = builder.srcPath;
        dstPath = builder.dstPath;
    }

    public static class Builder {
        private final List<IGmeVideoEditControl.TimeConfig> timeList;
        private String srcPath;
        private String dstPath;

        public Builder(List<IGmeVideoEditControl.TimeConfig> timeList) {
            // Copies the caller's list, so changing that list afterwards does not alter the
            // ranges; a null list throws NullPointerException here.
            this.timeList = new ArrayList<>(timeList);
        }

        /**
         * Both paths stay null if this is never called before build.
         */
        public Builder videoPath(String srcPath, String dstPath) {
            this.srcPath = srcPath;
            this.dstPath = dstPath;
            return this;
        }

        public GmeVideoGeneratorParam build() {
            return new GmeVideoGeneratorParam(this);
        }
    }

    @Override
    public String toString() {
        // Prints only how many ranges there are, e.g. ranges=3, and not their bounds.
        return "GmeVideoGeneratorParam{src=" + srcPath + ", dst=" + dstPath + ", ranges=" + timeList.size() + "}";
    }
}
