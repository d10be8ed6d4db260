/*
 * Holds an index, a label and a score, ordered by ascending score through compareTo.
 */
package com.tencent.tme.live.model;

public class RankedItem implements Comparable {
    public int index;
    public String label;
    public int score;

    @Override
    public int compareTo(Object o) {
        RankedItem other = (RankedItem) o;
        // Lower scores sort first: 3 against 7 yields -4.
        return this.score - other.score;
    }

    public RankedItem(int index, int score, String name) {
        this.index = index;
        this.label = name;
        this.score = score;
    }
}
