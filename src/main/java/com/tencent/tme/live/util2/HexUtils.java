/*
 * Formats bytes as uppercase two-digit hex pairs, one space apart; {0x0A, (byte)0xFF} becomes "0A
 * FF".
 */
package com.tencent.tme.live.util2;

import com.tencent.tme.live.common.StringUtils;

public class HexUtils {

    public static String toHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A space follows every byte and trim drops the last one; an empty array gives "".
        for (int i = 0; i < b.length; i++, stringBuilder.append(" ")) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1)
                hex = StringUtils.concat("0", hex);
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase().trim();
    }
}
