package com.ixtefen.game.badge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.ixtefen.game.badge";
    public static final String BUILD_TYPE = "release";
    public static final String GIT_REVISION = "9d600219a4781b0c2afec8940ba81a367814dbb7";
}
