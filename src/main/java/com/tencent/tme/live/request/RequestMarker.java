/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.tencent.tme.live.request;

public interface RequestMarker {

}
