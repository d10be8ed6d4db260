/*
 * Pairs a numeric id with a hot-word string, both set in the constructor.
 */
package com.tencent.tme.live.model;

public class HotWord {
    public int id;
    public String word;

    public HotWord(int id, String word) {
        this.id = id;
        this.word = word;
    }
}
