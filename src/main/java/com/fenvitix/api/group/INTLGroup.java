package com.fenvitix.api.group;

/**
 * Module facade, reachable as a nested class of INTLSDK; its calls are served by the native core.
 */
public class INTLGroup {
}
