package com.fenvitix.api.dir;

/**
 * Module facade, reachable as a nested class of INTLSDK; its calls are served by the native core.
 */
public class INTLDir {
}
