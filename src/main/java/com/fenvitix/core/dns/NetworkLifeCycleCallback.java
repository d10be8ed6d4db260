package com.fenvitix.core.dns;

import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Lifecycle hook of the SDK's DNS; the native core resolves on its own, so no event needs work.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
}
