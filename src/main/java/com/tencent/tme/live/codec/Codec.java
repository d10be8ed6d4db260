package com.tencent.tme.live.codec;

import android.util.Base64;

/**
 * Binary tokens as text: mode 1 is Base64 without line breaks, any other mode Base64 with them.
 */
public class Codec {
    public static byte[] transform(byte[] data, int mode) {
        return Base64.encode(data, mode == 1 ? Base64.NO_WRAP : Base64.DEFAULT);
    }
}
