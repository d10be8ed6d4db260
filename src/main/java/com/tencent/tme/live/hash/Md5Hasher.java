/*
 * Hashes a string with MD5 over its default-charset bytes and returns base-36 text. The digest
 * bytes are read as a signed BigInteger and its absolute value is printed, so results carry no
 * sign and vary in length.
 */
package com.tencent.tme.live.hash;

import com.tencent.tme.live.util.Logger2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 哈希器，结果为36进制字符串
 */
public class Md5Hasher implements Hasher {

    @Override
    public String hash(String value) {

        byte[] byteValue = value.getBytes();
        byte[] hashValue = null;
        try {
            MessageDigest md5;
            md5 = MessageDigest.getInstance("MD5");
            md5.update(byteValue);
            hashValue = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger2.e(e);
        }

        return new BigInteger(hashValue).abs().toString(36);
    }
}
