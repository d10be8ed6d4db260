package com.tencent.tme.live.util2;

import java.util.Arrays;

public class ByteUtils {

    /**
     * Reads the first four bytes big-endian. Masking with 0xFF stops sign extension, e.g.
     * {0x00,0x00,0x01,(byte)0xFF} gives 511.
     */
    public static int readBigEndianInt(byte[] paramArrayOfbyte) {
        return (paramArrayOfbyte[0] & 0xFF) << 24 | (paramArrayOfbyte[1] & 0xFF) << 16 | (paramArrayOfbyte[2] & 0xFF) << 8 | paramArrayOfbyte[3] & 0xFF;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12,0x34}, and higher bits are
     * dropped.
     */
    public static byte[] longToShortBytes(long paramLong) {
      byte[] arrayOfByte = new byte[2];
      arrayOfByte[1] = (byte)(int)(paramLong & 0xFFL);
      arrayOfByte[0] = (byte)(int)(paramLong >> 8L & 0xFFL);
      return arrayOfByte;
    }


    /**
     * The result length is the sum of all lengths. With no varargs the result is a copy of the
     * first array.
     */
    public static byte[] concatBytes(byte[] paramArrayOfbyte, byte[]... paramVarArgs) {
        int i = paramArrayOfbyte.length;
        int k = paramVarArgs.length;
        int j;
        for (j = 0; j < k; ) {
            i += (paramVarArgs[j]).length;
            j++;
        }
        byte[] result = Arrays.copyOf(paramArrayOfbyte, i);
        j = paramArrayOfbyte.length;
        for (i = 0; i < k; ) {
            byte[] arrayOfByte = paramVarArgs[i];
            System.arraycopy(arrayOfByte, 0, result, j, arrayOfByte.length);
            j += arrayOfByte.length;
            i++;
        }
        return result;
    }

    /**
     * Two bytes big-endian, giving 0 to 65535.
     */
    public static int readBigEndianShort(byte[] paramArrayOfbyte) {
        return (paramArrayOfbyte[0] & 0xFF) << 8 | paramArrayOfbyte[1] & 0xFF;
    }
}
