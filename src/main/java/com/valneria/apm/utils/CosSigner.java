/*
 * Builds the authorization string for a signed request, with hash and encoding helpers.
 * buildCosAuthorization first derives a signing key: an HMAC-SHA1 of the key time under the secret
 * key. It then forms a canonical text from the method, path and sorted, URL-encoded headers,
 * hashes it with SHA-1 and signs the result with that derived key. AttachManager uses base64Encode
 * and md5Base64Text on its upload name.
 */
package com.valneria.apm.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CosSigner {

    public static String buildCosAuthorization(String secretKey, String secretId, Map<String, String> headerMap, String method, long startTime, long endTime, String path) {

        try {
            // Example: startTime 100 and endTime 700 give keyTime "100;700", which is both the
            // HMAC input for the key and the q-sign-time and q-key-time values.
            String keyTime = startTime + ";" + endTime;
            String signKey = hmacSha1Hex(keyTime, secretKey);
            List<String> headerKeyList = new ArrayList();
            List<String> headerList = new ArrayList();
            // A TreeMap sorts the encoded keys, so q-header-list and the signed header string list
            // the same keys in the same order, whatever order headerMap had.
            TreeMap<String, String> headers = new TreeMap();

            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                // URLEncoder writes spaces as "+", which is replaced here by "%20", and only the
                // key is lower-cased. Example: key "Content Type" becomes "content%20type". Keys
                // that differ only by case collapse to one entry, and the last one iterated wins.
                headers.put(URLEncoder.encode(key, "utf-8").replaceAll("\\+", "%20").toLowerCase(Locale.ROOT), URLEncoder.encode(value, "utf-8").replaceAll("\\+", "%20"));
            }

            for (Map.Entry entry : headers.entrySet()) {
                headerKeyList.add((String) entry.getKey());
                headerList.add((String) entry.getKey() + "=" + (String) entry.getValue());
            }

            String headerKeys = joinWithSeparator(headerKeyList, ";");
            String headerStr = joinWithSeparator(headerList, "&");
            // The path goes in as given, not encoded, and no URL parameters are signed, which is
            // why q-url-param-list is empty below.
            String httpText = method.toLowerCase(Locale.ROOT) + "\n" + path + "\n\n" + headerStr + "\n";
            String signData = "sha1\n" + keyTime + "\n" + sha1Hex(httpText) + "\n";
            String signature = hmacSha1Hex(signData, signKey);
            return "q-sign-algorithm=sha1&q-ak=" + secretId + "&" + "q-sign-time=" + keyTime + "&" + "q-key-time=" + keyTime + "&" + "q-header-list=" + headerKeys + "&" + "q-url-param-list=" + "" + "&" + "q-signature=" + signature;
        } catch (Exception e) {
            return null;
        }
    }

    public static String joinWithSeparator(List<String> array, String separator) {
        if (array != null && !array.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(array.get(0));

            for (int i = 1; i < array.size(); ++i) {
                builder.append(separator);
                builder.append(array.get(i));
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    public static byte[] toUtf8Bytes(String str) {
        try {
            // 转utf-8格式
            return str.getBytes("utf-8");
        } catch (Throwable e) {
            ApmLog.error(e.getMessage());
            return null;
        }
    }


    private static byte[] hmacSha1(String s, String secretKey) throws InvalidKeyException, NoSuchAlgorithmException {
        // 获取原始密钥数据
        byte[] keyBytes = toUtf8Bytes(secretKey);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        // 使用密钥进行签名
        return mac.doFinal(toUtf8Bytes(s));
    }

    /**
     * 小写16进制字符
     */
    private static final char[] HEX_LOWER_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * 大写16进制字符
     */
    private static final char[] HEX_UPPER_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static char[] toHexChars(byte[] data) {
        return toHexCharsCased(data, true);
    }

    public static char[] toHexCharsCased(byte[] data, boolean lowerCase) {
        return encodeHex(data, lowerCase ? HEX_LOWER_DIGITS : HEX_UPPER_DIGITS);
    }

    /**
     * Each byte yields two digits, high nibble first. Masking with 240 (0xF0) before the shift
     * discards the sign bits the byte gains when widened to int. Example: byte 0xAB (-85) maps to
     * indexes 10 and 11, giving "ab" with the lower-case table.
     */
    public static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];
        int i = 0;

        for (int j = 0; i < l; ++i) {
            out[j++] = toDigits[(240 & data[i]) >>> 4];
            out[j++] = toDigits[15 & data[i]];
        }

        return out;
    }

    /**
     * A missing SHA-1 provider is rethrown unchecked, which buildCosAuthorization's catch turns
     * into a null result.
     */
    public static String sha1Hex(String data) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(toUtf8Bytes(data));
            return bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hmacSha1Hex(String data, String secretKey) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] bytes = hmacSha1(data, secretKey);
        return bytes != null ? new String(toHexChars(bytes)) : "";
    }


    /**
     * The 16-byte MD5 digest becomes a 24-character Base64 string; NO_WRAP keeps line breaks out.
     */
    public static String md5Base64(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(data);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable e) {
            ApmLog.error(e.getMessage());
            return null;
        }
    }

    public static String base64Encode(String raw) {
        if (raw == null) {
            return null;
        }

        try {
            byte[] bytes = raw.getBytes("utf-8");
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable e) {
            ApmLog.error(e.getMessage());
            return null;
        }
    }

    private static final char HEX_LOWER_CHARS[] = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];

        for (int i = 0; i < bytes.length; ++i) {
            chars[2 * i] = HEX_LOWER_CHARS[(bytes[i] & 0xFF) >>> 4];
            chars[2 * i + 1] = HEX_LOWER_CHARS[bytes[i] & 0xF];
        }

        return new String(chars);
    }

    public static String md5Base64Text(String raw) {
        if (raw == null) {
            return null;
        }

        try {
            byte[] bytes = raw.getBytes("utf-8");
            // md5
            return md5Base64(bytes);
        } catch (Throwable e) {
            ApmLog.error(e.getMessage());
            return null;
        }
    }
}
