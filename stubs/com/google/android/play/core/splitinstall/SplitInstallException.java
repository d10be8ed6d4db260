package com.google.android.play.core.splitinstall;

/** Stand-in for Play Core's install error (part of the split-install stand-in). */
public class SplitInstallException extends Exception {
    private final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
