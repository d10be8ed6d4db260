package com.tencent.tme.live.hash;

/**
 * Maps a string to a string key; each implementation fixes the output format.
 */
public interface Hasher {

    /**
     * 对指定的参数进行HASH操作；
     * @param value 需要HASH的原始参数；
     * @return 返回经过HASH后的参数结果，字符串；
     */
    String hash(String value);

}
