/*
 * Reads and writes big-endian integers in byte arrays and joins arrays. The read methods only look
 * at the first four or two bytes, so the array must be at least that long.
 */
package com.tencent.tme.live.util2;

import java.util.Arrays;

public class ByteUtils {

    public static int readBigEndianInt(byte[] bytes) {
        // Masking with 0xFF stops negative bytes from sign-extending; {0x01,0x02,0x03,0x04} gives
        // 0x01020304, which is 16909060.
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
    }

    public static byte[] longToShortBytes(long value) {
      byte[] result = new byte[2];
      // Only the low 16 bits are kept; for example 0x12345 becomes {0x23, 0x45}.
      result[1] = (byte)(int)(value & 0xFFL);
      result[0] = (byte)(int)(value >> 8L & 0xFFL);
      return result;
    }


    public static byte[] concatBytes(byte[] bytes, byte[]... others) {
        int i = bytes.length;
        int k = others.length;
        int j;
        // The first pass sums all lengths so the result is allocated once; the second pass copies
        // each extra array in order after the first.
        for (j = 0; j < k; ) {
            i += (others[j]).length;
            j++;
        }
        byte[] result = Arrays.copyOf(bytes, i);
        j = bytes.length;
        for (i = 0; i < k; ) {
            byte[] part = others[i];
            System.arraycopy(part, 0, result, j, part.length);
            j += part.length;
            i++;
        }
        return result;
    }

    public static int readBigEndianShort(byte[] bytes) {
        return (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF;
    }
}
