package com.valneria.apm.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Matches the per-core directories cpu0, cpu1, ... of /sys/devices/system/cpu. */
class CpuDirFilter implements FileFilter {
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CPU_DIR.matcher(file.getName()).matches();
    }
}
