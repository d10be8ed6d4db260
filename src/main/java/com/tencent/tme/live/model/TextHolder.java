/*
 * Wraps one mutable string that is set in the constructor.
 */
package com.tencent.tme.live.model;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
