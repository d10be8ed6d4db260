/*
 * Empty interface for option listeners; it declares no methods.
 */
package com.tencent.tme.live.option;

public interface OptionListener {
}
