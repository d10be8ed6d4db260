package com.lorriria.video.sdk.net;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the sequence ids of the HTTP transfers that the native side cancelled; a transfer checks
 * its id between its writes and removes it when it ends.
 */
public class GmeVideoNetWrapper {
    private static final GmeVideoNetWrapper sInstance = new GmeVideoNetWrapper();
    private final Set<Long> mCancelled = new HashSet<>();

    public static GmeVideoNetWrapper GetInstance() {
        return sInstance;
    }

    public synchronized void cancelRequest(long seqId) {
        mCancelled.add(seqId);
    }

    public synchronized boolean checkNeedCancel(long seqId) {
        return mCancelled.contains(seqId);
    }

    public synchronized void removeMapValue(long seqId) {
        mCancelled.remove(seqId);
    }
}
