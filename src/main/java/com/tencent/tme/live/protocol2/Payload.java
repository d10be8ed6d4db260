/*
 * create keeps only code and data; errCode, reserved, extra and cont are accepted but not stored.
 */
package com.tencent.tme.live.protocol2;

public class Payload {

    public static Payload create(int code, int errCode, byte[] data, byte[] reserved, byte[] extra, byte[] cont) {
        Payload p = new Payload();
        p.code = code;
        p.data = data;
        return p;
    }

    public int code;
    public byte[] data;
}
