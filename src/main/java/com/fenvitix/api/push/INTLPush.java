package com.fenvitix.api.push;

/**
 * Module facade, reachable as a nested class of INTLSDK; its calls are served by the native core.
 */
public class INTLPush {
}
