package com.tencent.imsdk.pay.midasgoogle;

import com.tencent.imsdk.IMErrorDef;

/**
 * Midas payment result codes and the SDK codes they map to.
 */
class ErrorDef {
    static final int MIDAS_PAYRESULT_SUCC = 0;
    static final int MIDAS_PAYRESULT_CANCEL = 2;
    static final int MIDAS_PAYRESULT_PARAMERROR = 3;

    static final int SUCCESS = IMErrorDef.SUCCESS;
    static final int CANCELED = 2;
    static final int INVALID_ARGUMENT = 11;
    static final int PAY_RESULT_ERROR = IMErrorDef.SYSTEM;
}
