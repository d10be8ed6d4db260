package com.tencent.imsdk;

/**
 * Result codes of the SDK calls.
 */
public class IMErrorDef {
    public static final int SUCCESS = 1;
    public static final int NETWORK = 4;
    public static final int NEED_LOGIN = 1001;
    public static final int SYSTEM = 9999;
}
