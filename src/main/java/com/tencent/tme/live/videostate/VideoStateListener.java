/*
 * Empty interface implemented by VideoStateCtrl; it declares no methods.
 */
package com.tencent.tme.live.videostate;

public interface VideoStateListener {

}
