/*
 * Empty marker interface that declares no methods for implementors to provide.
 */
package com.tencent.tme.live.api;

public interface ApiMarker {
}
