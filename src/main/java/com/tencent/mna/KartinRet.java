package com.tencent.mna;

/** The answer to a lag query for a tag: flag 0 on success, a negative flag with desc on failure. */
public class KartinRet {
    public String tag;
    public int flag;
    public String desc;
}
