/*
 * A plain holder for one answer from the pay plug-in, given to IMPayListener callbacks; the
 * plug-in fills every field.
 */
package com.tencent.imsdk.pay.entity;

public class IMPayResponseInfo {
    public int resultCode;
    public int resultInerCode;
    public int billno;
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
    public String resultMsg;
    public String extendInfo;
    public String payReserve1;
    public String payReserve2;
    public String payReserve3;
}
