/*
 * Process-wide mutable flag and token, shared through static fields.
 */
package com.tencent.tme.live.aov.common;

public class GlobalState {

  public static boolean enabled;
  public static String token;
}
