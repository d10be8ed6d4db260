/*
 * Empty type handed to OptionHelperAware implementations as the source for reading options.
 */
package com.tencent.tme.live.option;

public interface OptionHelper {
}
