/*
 * Stateless static helpers for string formatting and checks, for sleeping, and for reading the
 * device log through a logcat child process whose output is trimmed to its tail. They share no
 * state, so each can be called on its own.
 */
package com.valneria.apm.utils;

import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
    public Utils() {
    }

    /**
     * Example: "abc" becomes "abc" followed by 29 zeros, and a 40-character name keeps its first
     * 32. A null raw throws NullPointerException.
     */
    public static String alignString2Len32(String raw) {
        // 大于32的，取32;小于32位的，用0补齐
        if (raw.length() > 32) {
            return raw.substring(0, 32);
        } else if (raw.length() < 32) {
            StringBuilder builder = new StringBuilder(raw);
            while (builder.length() < 32) {
                builder.append('0');
            }
            return builder.toString();
        } else {
            return raw;
        }
    }

    public static String byte2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 makes the byte unsigned, and one-digit results get a leading
                // zero. Example: {10, -1} gives "0AFF".
                String str = Integer.toHexString(bytes[i] & 255);
                if (str.length() == 1) {
                    sb.append("0");
                }

                sb.append(str);
            }

            return sb.toString().toUpperCase();
        }
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().length() <= 0;
    }

    public static void sleep(long sleeping) {
        try {
            // An interrupt ends the sleep early and is discarded, leaving the thread's interrupted
            // status cleared.
            Thread.sleep(sleeping);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns at most the last maxStrSize characters (0: no limit), which also sets the read
     * buffer size. "-d" dumps the log and exits, so the read loop reaches end of stream.
     */
    public static String readLogcatContent(int maxStrSize) {
        //执行命令
        String cmd = "logcat -d -v threadtime";
        String[] cmdArray = cmd.split(" ");
        //到一个缓冲区
        StringBuilder sb = new StringBuilder();
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(cmdArray);
            //读
            InputStream inputStream = process.getInputStream();
            //从字节流到字符流的一个桥梁：
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            // A positive limit also sizes the read buffer; zero or a negative value means no limit
            // and a 4096-character buffer.
            final char[] charBuff = new char[maxStrSize > 0 ? maxStrSize : 4096];
            int length = -1;

            while ((length = inputStreamReader.read(charBuff)) != -1) {
                sb.append(charBuff, 0, length);
                //超过10倍，就尝试清掉前面，后面就按这个来
                if (maxStrSize > 0 && sb.length() > (10 * maxStrSize)) {
                    // Example: with maxStrSize 1000, once the text passes 10000 characters it is
                    // cut to its last 1000, which bounds memory while the dump is read.
                    sb.delete(0, sb.length() - maxStrSize);
                }
            }

            //如果字符串超长，截掉开头
            if (maxStrSize > 0 && sb.length() > maxStrSize) {
                sb.delete(0, sb.length() - maxStrSize);
            }
        } catch (Throwable e) {
            ApmLog.error(e.getMessage());
            // The error marker is appended after any trimming, so the caller gets whatever was
            // read plus the marker.
            sb.append("\n[error:").append(e.toString()).append("]");
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the others.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (Throwable e) {
                    ApmLog.error(e.getMessage());
                }

                try {
                    process.getInputStream().close();
                } catch (Throwable e) {
                    ApmLog.error(e.getMessage());
                }

                try {
                    process.getErrorStream().close();
                } catch (Throwable e) {
                    ApmLog.error(e.getMessage());
                }
            }
        }

        return sb.toString();
    }
}
