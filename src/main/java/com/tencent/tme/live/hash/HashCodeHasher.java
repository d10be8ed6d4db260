/*
 * Hashes to the decimal text of String.hashCode, which may be negative.
 */
package com.tencent.tme.live.hash;

public class HashCodeHasher implements Hasher {

    @Override
    public String hash(String value) {
        return String.valueOf(value.hashCode());
    }
}
