package com.fenvitix.api.compliance;

/**
 * Module facade, reachable as a nested class of INTLSDK; its calls are served by the native core.
 */
public class INTLCompliance {
}
