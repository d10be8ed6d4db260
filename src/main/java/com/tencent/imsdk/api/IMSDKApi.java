/*
 * Gives callers a login result that is never null: when IMLogin has none, a new IMLoginResult
 * whose retCode is IMErrorDef.NEED_LOGIN is returned instead.
 */
package com.tencent.imsdk.api;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

public class IMSDKApi {
    public static class Login {
        /**
         * Never null: without a login the result carries IMErrorDef.NEED_LOGIN.
         */
        public static IMLoginResult getLoginResult() {
            IMLoginResult result = IMLogin.getLoginResult();
            if (result == null) {
                result = new IMLoginResult();
                result.retCode = IMErrorDef.NEED_LOGIN;
            }
            return result;
        }
    }
}
