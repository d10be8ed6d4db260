package com.tencent.tme.net.encrypt;

/**
 * Stand-in for the connection SDK's native network engine (a JNI library that can't be had here).
 * The SDK only locks on this class while it loads the native library.
 */
public class MinaNetworkEngine {
}
