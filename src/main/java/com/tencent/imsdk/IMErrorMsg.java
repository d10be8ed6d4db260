/*
 * Maps IMErrorDef codes to short English messages; any code not in that table gives "unknown
 * error".
 */
package com.tencent.imsdk;

public class IMErrorMsg {
    public static String getMessageByCode(int code) {
        switch (code) {
            case IMErrorDef.SUCCESS:
                return "success";
            case IMErrorDef.NETWORK:
                return "network error";
            case IMErrorDef.NEED_LOGIN:
                return "need login";
            case IMErrorDef.SYSTEM:
                return "system error";
            default:
                return "unknown error";
        }
    }
}
